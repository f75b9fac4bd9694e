/*
 * Reports whether an arbitrary object, possibly null, is a
 * ForegroundServiceStartNotAllowedException.
 */
package com.cydelor.home;

import android.app.ForegroundServiceStartNotAllowedException;

public final class ForegroundServiceChecker {

    public static boolean isForegroundServiceStartNotAllowed(Object cause) {
        return cause instanceof ForegroundServiceStartNotAllowedException;
    }
}
