/*
 * Names the seven days of the week as constants, starting with Monday.
 */
package com.garderio.printengine.common;

public enum DaysOfWeek {
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday,
    Saturday,
    Sunday
}
