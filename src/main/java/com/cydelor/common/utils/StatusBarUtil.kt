package com.cydelor.common.utils

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * System bars of full-screen windows (the home gift box dialogs).
 */
object StatusBarUtil {

    /** Lays the window's content out behind a transparent status bar. */
    @JvmStatic
    fun setTransparent(window: Window?) {
        window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /** Hides the navigation bar; a swipe from the edge brings it back for a while. */
    @JvmStatic
    fun setNavigationBar(window: Window?) {
        window ?: return
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
