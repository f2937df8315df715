/*
 * Formats a Calendar for a small set of custom codes. Each code matches only the whole pattern, is
 * mapped to a SimpleDateFormat pattern, and the output is upper-cased; the day-of-week number code
 * is computed from Calendar directly.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

public class CustomDateTimeFormatter {
    private static final String SHORT_MONTH_IN_CAPITAL_PATTERN = "^MMM";
    private static final String DAY_OF_WEEK_NUMBER_PATTERN = "#d";
    private static final String SHORT_DAY_OF_WEEK_IN_CAPITAL_PATTERN = "^ddd";
    private static final String DAY_IN_YEAR_SINGLE_NUMBER_PATTERN = "#j";
    private static final String DAY_IN_YEAR_ZERO_PADDED_NUMBER_PATTERN = "#jjj";
    private static final String WEEK_IN_YEAR_SINGLE_NUMBER_PATTERN = "#w";
    private static final String WEEK_IN_YEAR_ZERO_PADDED_NUMBER_PATTERN = "#ww";

    /**
     * Keys are the custom codes and values are the SimpleDateFormat patterns they map to.
     */
    private static final Hashtable<String, String> CUSTOM_PATTERNS_MAP;

    static {
        CUSTOM_PATTERNS_MAP = new Hashtable<>();
        CUSTOM_PATTERNS_MAP.put(SHORT_MONTH_IN_CAPITAL_PATTERN, "MMM");
        CUSTOM_PATTERNS_MAP.put(DAY_OF_WEEK_NUMBER_PATTERN, "F");
        CUSTOM_PATTERNS_MAP.put(SHORT_DAY_OF_WEEK_IN_CAPITAL_PATTERN, "EEE");
        CUSTOM_PATTERNS_MAP.put(DAY_IN_YEAR_SINGLE_NUMBER_PATTERN, "D");
        CUSTOM_PATTERNS_MAP.put(DAY_IN_YEAR_ZERO_PADDED_NUMBER_PATTERN, "DDD");
        CUSTOM_PATTERNS_MAP.put(WEEK_IN_YEAR_SINGLE_NUMBER_PATTERN, "w");
        CUSTOM_PATTERNS_MAP.put(WEEK_IN_YEAR_ZERO_PADDED_NUMBER_PATTERN, "ww");
    }

    public static String format(Calendar date, String pattern) {
        // A pattern that is not exactly one key, including a combination such as "^MMM #jjj",
        // gives an empty string.
        if (!CUSTOM_PATTERNS_MAP.containsKey(pattern)) {
            return "";
        }

        if (pattern.equals(DAY_OF_WEEK_NUMBER_PATTERN)) {
            // Uses DAY_OF_WEEK minus one instead of the mapped "F". For March 4, 2024 (a Monday) the
            // field is 2, so the result is "1".
            return String.valueOf(date.get(Calendar.DAY_OF_WEEK) - 1);
        } else {
            // Uses the default locale. For February 1, "#jjj" maps to DDD and gives "032", and
            // "#j" gives "32". "^MMM" gives the short month name in capitals, such as "FEB" in an
            // English locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(CUSTOM_PATTERNS_MAP.get(pattern));

            return dateFormat.format(date.getTime()).toUpperCase();
        }
    }
}
