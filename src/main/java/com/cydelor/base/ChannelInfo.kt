package com.cydelor.base

import android.content.Context
import app.device.AppUtil
import com.cydelor.common.utils.AppContext
import java.util.Locale

/**
 * The install's channel (the device's country, such as "IN") and the app language that the user
 * picked, falling back to the device language.
 */
class ChannelInfo private constructor() {

    fun getChannelId(): String = Locale.getDefault().country

    companion object {
        private val instance = ChannelInfo()

        fun getInstance(context: Context): ChannelInfo? = instance

        fun getLanguage(): String = AppPreferences.getLanguageCode(Locale.getDefault().language)

        /** The app language: the one the user picked, else the device's. */
        fun getDefaultLanguage(): String = getLanguage()

        /** Stores the picked language and applies it to the app's resources. */
        fun setDefaultLanguage(code: String) {
            AppPreferences.setLanguageCode(code)
            AppUtil.applyLanguage(AppContext.getContext(), code)
        }
    }
}
