package com.cydelor.common.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. Set once from
 * Application.onCreate.
 */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context get() {
        return sContext;
    }

    public static android.app.Application getApplication() {
        return (android.app.Application) sContext;
    }
}
