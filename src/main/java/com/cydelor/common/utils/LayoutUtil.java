package com.cydelor.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen sizes from the system display metrics, for code that has no Context at hand.
 */
public class LayoutUtil {

    private static Context appContext;

    /** Makes the sizes come from the application's resources instead of the system's. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static DisplayMetrics metrics() {
        return appContext != null ? appContext.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The shorter screen side in pixels, whatever the orientation.
     */
    public static int getShortSide() {
        DisplayMetrics dm = metrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** Whether the device shows a software navigation bar (the system's config_showNavigationBar). */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Pixel width of a template icon: a third of the screen width (three icons a row). */
    public static int getIconSize() {
        return getScreenWidth() / 3;
    }
}
