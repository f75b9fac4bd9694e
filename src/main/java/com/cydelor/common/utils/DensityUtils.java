/*
 * Converts between dp, sp and pixels, and reads screen size and density from the display metrics
 * of the given context.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtils {

    private static DisplayMetrics metrics(Context context) {
        // A null context falls back to the system resources' metrics.
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel, e.g. 24 dp at density 2.75 gives 66.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        // Rounds half up: 10 px at density 2.75 is 3.64 dp, so 4.
        return Math.round(px / metrics(context).density);
    }

    public static float sp2px(Context context, float sp) {
        // Unlike the others, this reads the context directly, so it needs a non-null context; sp
        // also follows the user's font scale.
        return android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** A dimension resource in whole pixels. */
    public static int getDimen(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
