/*
 * Static holder for one Android Context; getContext returns null until setContext is called.
 */
package com.garderio;

import android.content.Context;

public class AppContext {

    private static Context appContext;

    public static Context getContext() { return appContext; }

    public static void setContext(Context appContext) { AppContext.appContext = appContext; }
}
