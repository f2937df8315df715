/*
 * Names the twelve months of the year in calendar order.
 */
package com.garderio.printengine.common;

public enum MonthsOfYear {
    January,
    February,
    March,
    April,
    May,
    June,
    July,
    August,
    September,
    October,
    November,
    December
}
