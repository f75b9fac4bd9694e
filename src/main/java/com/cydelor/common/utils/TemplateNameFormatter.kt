package com.cydelor.common.utils

import com.cydelor.base.ChannelInfo
import org.json.JSONObject

/**
 * Names of template groups come as a JSON map of languages, e.g. {"en":"Hot","es":"Popular"}.
 * format gives the English name, or with localized the one of the app language (English when
 * that one is missing). A name that is not such a map is returned as it is; null stays null.
 */
object TemplateNameFormatter {
    @JvmStatic
    fun format(showName: String?, localized: Boolean): String? {
        if (showName.isNullOrEmpty() || !showName.trim().startsWith("{")) {
            return showName
        }
        return try {
            val names = JSONObject(showName)
            val language = if (localized) ChannelInfo.getLanguage() else "en"
            names.optString(language).ifEmpty { names.optString("en") }.ifEmpty { null }
        } catch (e: Exception) {
            showName
        }
    }
}
