package com.cydelor.common.utils

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Tells a page when the height of its status bar changes from the one it started with, and back. */
object StatusBarHelper {
    interface StatusBarListener {
        fun onHeightChanged(height: Int)

        fun onHeightRestored(height: Int)
    }

    /** Follows the status bar inset of the activity's window; the first inset seen is the normal height. */
    @JvmStatic
    fun addListener(activity: Activity, listener: StatusBarListener) {
        var normalHeight = -1
        var lastHeight = -1
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, insets ->
            val height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            if (normalHeight < 0) {
                normalHeight = height
            } else if (height != lastHeight) {
                if (height == normalHeight) listener.onHeightRestored(height) else listener.onHeightChanged(height)
            }
            lastHeight = height
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }
}
