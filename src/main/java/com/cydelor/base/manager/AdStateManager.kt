package com.cydelor.base.manager

/**
 * Which return to home should bring an interstitial: 0 none, 1 back from a template preview
 * (home click), 2 back from the preview page. Also whether home is in the foreground and visible.
 */
object AdStateManager {
    @Volatile
    private var state = 0

    @Volatile
    var isForeground = false
        private set

    @Volatile
    var isVisible = false
        private set

    @JvmStatic
    fun getState(): Int = state

    @JvmStatic
    fun setState(value: Int) {
        state = value
    }

    @JvmStatic
    fun setForeground(value: Boolean) {
        isForeground = value
    }

    @JvmStatic
    fun setVisible(value: Boolean) {
        isVisible = value
    }
}
