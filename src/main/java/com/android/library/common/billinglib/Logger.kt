package com.android.library.common.billinglib

import android.util.Log

/** The billing library's log, tag "[IAP]", filtered by level (INFO until setLogLevel). */
class Logger {
    @Volatile
    private var level = LogLevel.INFO

    fun setLogLevel(logLevel: LogLevel) {
        level = logLevel
    }

    fun debug(msg: String) {
        if (level <= LogLevel.DEBUG) Log.d(TAG, msg)
    }

    fun info(msg: String) {
        if (level <= LogLevel.INFO) Log.i(TAG, msg)
    }

    private companion object {
        const val TAG = "[IAP]"
    }
}
