package com.cydelor.plutussdk.channel

import android.os.Handler
import android.os.Looper

/** Hands a channel's load result to the loader, always on the main thread. */
object AdCallbacks {
    private val main = Handler(Looper.getMainLooper())

    fun deliver(callback: (AdUnit) -> Unit, unit: AdUnit) {
        if (Looper.myLooper() == Looper.getMainLooper()) callback(unit) else main.post { callback(unit) }
    }
}
