/*
 * Posts work to the main thread through one Handler bound to the main Looper, made when the object
 * is first used, and tells callers whether they are on that thread.
 */
package com.cydelor.common.utils

import android.os.Handler
import android.os.Looper

/** Main-thread helpers. */
object ThreadUtils {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [action] on the main thread after [delayMs]. */
    @JvmStatic
    fun runDelayed(action: Runnable, delayMs: Long) {
        main.postDelayed(action, delayMs)
    }

    @JvmStatic
    fun runDelayed(action: () -> Unit, delayMs: Long) {
        main.postDelayed(action, delayMs)
    }
}
