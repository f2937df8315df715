/*
 * Saves and reads one setting name per printer in a private SharedPreferences file keyed by
 * printer name, and returns the path of the app's internal files directory.
 */
package com.garderio.printengine.appsettings;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings{

    private static final String PREF_NAME = "PrinterAnalyticsPrefs";

    public static void savePrinterSetting(Context context, String printerName, String settingName) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply updates memory at once and writes to disk in the background; saving again under
        // the same printer name replaces the earlier value.
        prefs.edit().putString(printerName, settingName).apply();
    }

    public static String getPrinterSetting(Context context, String printerName) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(printerName, null); // Get the setting name, returns null if not found
    }

    public static String getApplicationUserFilesDirectoryPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
