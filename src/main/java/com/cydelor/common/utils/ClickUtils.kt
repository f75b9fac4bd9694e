package com.cydelor.common.utils

import android.os.SystemClock

/**
 * Guards against repeated taps: a tap within MIN_INTERVAL_MS of the last accepted one is refused.
 */
object ClickUtils {
    private const val MIN_INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /** True (and the tap is recorded) when enough time has passed since the last accepted tap. */
    @JvmStatic
    fun isValidClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime in 0 until MIN_INTERVAL_MS) return false
        lastClickTime = now
        return true
    }

    /** The opposite of isValidClick: true for a tap that came too soon. */
    @JvmStatic
    fun isFastClick(): Boolean = !isValidClick()

    /** isValidClick under the name the pages use. */
    @JvmStatic
    fun canClick(): Boolean = isValidClick()

    /** As isValidClick with an interval of [intervalMs] instead of MIN_INTERVAL_MS. */
    @JvmStatic
    fun isClickAllowed(intervalMs: Long = MIN_INTERVAL_MS): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMs) return false
        lastClickTime = now
        return true
    }
}
