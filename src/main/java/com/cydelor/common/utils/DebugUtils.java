package com.cydelor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtils {

    /**
     * A build is a release unless the app is marked debuggable. Before AppContext is set the
     * build counts as a release.
     */
    public static boolean isRelease() {
        Context context = AppContext.getContext();
        return context == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
