/*
 * Hands out the Analytics implementation, built from the application context instead of the
 * caller's context.
 */
package com.garderio.printengine.printinginterface;

import android.content.Context;

import com.garderio.api.analytics.Analytics;

public class AnalyticsFactory {
    public static Analytics getAnalytics(Context context) {
        return new AnalyticsImpl(context.getApplicationContext());
    }
}
