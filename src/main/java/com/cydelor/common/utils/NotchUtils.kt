package com.cydelor.common.utils

import android.app.Activity
import android.os.Build

/** The display cutout (notch) of an activity's window, API 28+; none before. */
object NotchUtils {

    @JvmStatic
    fun hasNotchInScreen(activity: Activity): Boolean = getNotchHeight(activity) > 0

    /** Height in px of the top cutout, 0 when there is none or the window is not attached yet. */
    @JvmStatic
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0
        return activity.window?.decorView?.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
    }

    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
