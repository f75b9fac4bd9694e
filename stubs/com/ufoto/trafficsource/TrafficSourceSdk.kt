/*
 * Stand-in for the ufoto traffic-source SDK (no registry serves it). The SDK works out where an
 * install came from through the install-referrer service and its server; neither is reachable in
 * this build, so the source stays unknown and a registered callback hears null. Only the members
 * the app calls are here.
 */
package com.ufoto.trafficsource

import android.app.Application
import android.content.Context
import android.util.Log
import config.TrafficConfig
import o9.TrafficSourceCallback

class TrafficSourceSdk private constructor() {

    private var config: TrafficConfig? = null
    private var callback: TrafficSourceCallback? = null

    fun init(context: Context, config: TrafficConfig, host: String?) {
        this.config = config
        if (config.isLogEnabled) {
            Log.d(TAG, "init host=$host")
        }
    }

    /** Answers the callback: the source is unknown here. */
    fun init(context: Context) {
        callback?.onResult(null)
    }

    fun setCallback(callback: TrafficSourceCallback?) {
        this.callback = callback
    }

    fun attach(application: Application) {
        if (config?.isLogEnabled == true) {
            Log.d(TAG, "attach ${application.packageName}")
        }
    }

    companion object {
        private const val TAG = "TrafficSourceSdk"
        private val instance = TrafficSourceSdk()

        @JvmStatic
        fun getInstance(): TrafficSourceSdk = instance
    }
}
