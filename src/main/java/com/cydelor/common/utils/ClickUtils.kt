package com.cydelor.common.utils

import android.os.SystemClock

/**
 * Guards against repeated taps: a tap within MIN_INTERVAL_MS of the last accepted one is refused.
 */
object ClickUtils {
    private const val MIN_INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /**
     * True (and the tap is recorded) when [intervalMs] (MIN_INTERVAL_MS unless given) has passed
     * since the last accepted tap.
     */
    @JvmStatic
    @JvmOverloads
    fun canClick(intervalMs: Long = MIN_INTERVAL_MS): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime in 0 until intervalMs) return false
        lastClickTime = now
        return true
    }
}
