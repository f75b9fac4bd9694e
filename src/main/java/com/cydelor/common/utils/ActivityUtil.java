package com.cydelor.common.utils;

/**
 * Debug switch set at application start; readers pick test endpoints while it is on.
 */
public class ActivityUtil {
    private static boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isDebug() {
        return sEnabled;
    }

    /** A debug check: while the debug switch is on, a false condition stops with an error. */
    public static void check(boolean condition) {
        if (!condition && sEnabled) {
            throw new IllegalStateException("check failed");
        }
    }
}
