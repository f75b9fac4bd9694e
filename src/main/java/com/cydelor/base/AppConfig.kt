package com.cydelor.base

import android.content.Context
import app.device.AppUtil

/** The app's device-dependent settings. */
class AppConfig private constructor() {

    /** Templates export at 720p where the device takes the 1280 high resolution, else at 480p. */
    fun isHighResolution(context: Context): Boolean = AppUtil.getHighResolution(context) >= 1280

    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance(): AppConfig = instance
    }
}
