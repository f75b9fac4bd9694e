package com.cydelor.base

import android.content.Context

/**
 * The stored remove-watermark state that the paywalls set after a purchase or a restore.
 */
class WatermarkManager private constructor() {

    fun setRemoveWatermark(context: Context, value: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_REMOVE_WATERMARK, value).apply()
    }

    /** The watermark is drawn until a purchase or a restore stores the removal. */
    fun isWatermarkEnabled(context: Context): Boolean =
        !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_REMOVE_WATERMARK, false)

    companion object {
        private const val PREFS = "watermark"
        private const val KEY_REMOVE_WATERMARK = "remove_watermark"
        private val instance = WatermarkManager()

        @JvmStatic
        fun getInstance(): WatermarkManager = instance
    }
}
