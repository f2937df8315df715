/*
 * Holds two static lookup tables from one-letter date-time format specifiers to arrays of Java
 * date pattern strings, filled once in the static initializer. LM_PREDEFINED_PATTERNS_MAP covers
 * d, D, t, T, f, F, g and G. ALL_PREDEFINED_PATTERNS_MAP holds those entries and adds the
 * remaining specifiers. The pattern letters follow SimpleDateFormat: H is hour 0-23, K is hour
 * 0-11, a is the AM/PM marker, EEEE is the full day name and MMMM is the full month name.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import java.util.Hashtable;

public class NetToJavaDateTimeFormatConvertor {

    public static final String DATE_SHORT_PATTERN = "d";//short-date
    public static final String DATE_LONG_PATTERN = "D";//long-date
    public static final String TIME_SHORT_PATTERN = "t";//short-time
    public static final String TIME_LONG_PATTERN = "T";//long-time
    public static final String FULL_SHORT_PATTERN = "f";//full (short date + short time)
    public static final String FULL_LONG_PATTERN = "F";//full (long date + long time)
    public static final String GENERAL_DATE_TIME_SHORT_PATTERN = "g";//general (short date + short time)
    public static final String GENERAL_DATE_TIME_LONG_PATTERN = "G";//general (short date + long time)
    /**
     * The specifiers from here down to YEAR_MONTH__LONG_PATTERN are keys only in
     * ALL_PREDEFINED_PATTERNS_MAP.
     */
    public static final String MONTH_DAY_SHORT_PATTERN = "m";
    public static final String MONTH_DAY_LONG_PATTERN = "M";
    public static final String RFC1123_SHORT_PATTERN = "r";
    public static final String RFC1123_LONG_PATTERN = "R";
    public static final String SORTABLE_PATTERN = "s";
    public static final String UNIVERSAL_SORTABLE_PATTERN = "u";
    public static final String UNIVERSAL_FULL_SORTABLE_PATTERN = "U";
    public static final String YEAR_MONTH_SHORT_PATTERN = "y";
    public static final String YEAR_MONTH__LONG_PATTERN = "Y";
    public static final String GMT = "GMT";
    // predefined format specifiers mapped to their Java patterns
    public static final Hashtable<String, String[]> LM_PREDEFINED_PATTERNS_MAP = new Hashtable<String, String[]>();

    /**
     * Hashtable rejects null keys and values, so every entry added to either map needs a non-null
     * array.
     */
    public static final Hashtable<String, String[]> ALL_PREDEFINED_PATTERNS_MAP = new Hashtable<String, String[]>();

    static {

        // Month-first and year-first orders for the short date; the single d prints the day
        // without a leading zero.
        LM_PREDEFINED_PATTERNS_MAP.put(DATE_SHORT_PATTERN, new String[]{"MM/d/yyyy",
                "yyyy-MM-d"});
        LM_PREDEFINED_PATTERNS_MAP.put(DATE_LONG_PATTERN, new String[]{"EEEE, d MMMM yyyy"});
        LM_PREDEFINED_PATTERNS_MAP.put(TIME_LONG_PATTERN, new String[]{"HH:mm:ss"});
        // Lists both 24-hour ("HH:mm", "H:mm") and 12-hour ("KK:mm a", "K:mm a") variants. Any
        // array extended here should stay aligned with the f and g entries, which repeat the same
        // four variants.
        LM_PREDEFINED_PATTERNS_MAP.put(TIME_SHORT_PATTERN, new String[]{
                "HH:mm", "KK:mm a", "H:mm", "K:mm a"
        });
        // The second F variant leaves the time out.
        LM_PREDEFINED_PATTERNS_MAP.put(FULL_LONG_PATTERN, new String[]{"EEEE, d MMMM yyyy HH:mm:ss",
                "EEEE, d MMMM yyyy"});
        LM_PREDEFINED_PATTERNS_MAP.put(FULL_SHORT_PATTERN, new String[]{"EEEE, d MMMM yyyy HH:mm",
                "EEEE, d MMMM yyyy KK:mm a",
                "EEEE, d MMMM yyyy H:mm",
                "EEEE, d MMMM yyyy K:mm a"});
        LM_PREDEFINED_PATTERNS_MAP.put(GENERAL_DATE_TIME_LONG_PATTERN, new String[]{"MM/d/yyyy HH:mm:ss"});
        LM_PREDEFINED_PATTERNS_MAP.put(GENERAL_DATE_TIME_SHORT_PATTERN, new String[]{"MM/d/yyyy HH:mm",
                "MM/d/yyyy KK:mm a",
                "MM/d/yyyy H:mm",
                "MM/d/yyyy K:mm a"});

        // Must run after every LM put, since putAll copies only the entries present at that
        // moment. The copied arrays are the same objects, so changing an array through one map
        // changes it in the other.
        ALL_PREDEFINED_PATTERNS_MAP.putAll(LM_PREDEFINED_PATTERNS_MAP);
        // Entries added from here are absent from LM_PREDEFINED_PATTERNS_MAP, so a lookup there
        // returns null for these specifiers.
        ALL_PREDEFINED_PATTERNS_MAP.put(MONTH_DAY_SHORT_PATTERN, new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put(MONTH_DAY_LONG_PATTERN, new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put("o", new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put("O", new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put(RFC1123_SHORT_PATTERN, new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put(RFC1123_LONG_PATTERN, new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put(SORTABLE_PATTERN, new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put(UNIVERSAL_SORTABLE_PATTERN, new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put(UNIVERSAL_FULL_SORTABLE_PATTERN, new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put(YEAR_MONTH_SHORT_PATTERN, new String[]{""});
        ALL_PREDEFINED_PATTERNS_MAP.put(YEAR_MONTH__LONG_PATTERN, new String[]{""});
    }
}
