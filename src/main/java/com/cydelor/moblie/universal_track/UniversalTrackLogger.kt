/*
 * Wraps android.util.Log so that debug, info and error lines are written only after
 * setEnabled(true) has been called.
 */
package com.cydelor.moblie.universal_track

import android.util.Log

internal object UniversalTrackLogger {

    /**
     * Starts false, so nothing is logged until UniversalTracker.init or setDebugMode copies a
     * debug flag here.
     */
    private var enabled = false

    fun logDebug(tag: String?, msg: String) {
        if (enabled) {
            Log.d(tag, msg)
        }
    }

    fun logError(tag: String?, msg: String) {
        if (enabled) {
            Log.e(tag, msg)
        }
    }

    fun logInfo(tag: String?, msg: String) {
        if (enabled) {
            Log.i(tag, msg)
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
