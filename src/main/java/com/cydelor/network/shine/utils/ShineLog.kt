package com.cydelor.network.shine.utils

import android.util.Log
import com.cydelor.network.shine.ShineKit

/** The request stack's log: written only while ShineKit.options.logEnable is on. */
object ShineLog {
    private const val TAG = "Shine"

    fun i(msg: String) = i(TAG, msg)

    fun i(tag: String, msg: String) {
        if (ShineKit.options.logEnable) Log.i(tag, msg)
    }
}
