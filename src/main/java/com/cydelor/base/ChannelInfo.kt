package com.cydelor.base

import android.content.Context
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
    }
}
