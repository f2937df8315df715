/*
 * Lists the units of time, from seconds up to years, as constants.
 */
package com.garderio.printengine.common;

public enum DateTimeUnit {
    Seconds,
    Minutes,
    Hours,
    Days,
    Weeks,
    Months,
    Years
}
