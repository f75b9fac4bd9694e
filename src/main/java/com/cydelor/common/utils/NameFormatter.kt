package com.cydelor.common.utils

import com.google.gson.JsonParser
import java.util.Locale

/** Names to show from showName values, which are JSON maps of languages ({"en":"Hot"}). */
object NameFormatter {
    /**
     * The name for the device language, else the English one; text that is no JSON map is taken
     * as it is. With [upperCase] the result is upper-cased. Null for null or empty input.
     */
    @JvmStatic
    fun format(showName: String?, upperCase: Boolean): String? {
        if (showName.isNullOrEmpty()) return null
        val name = try {
            val json = JsonParser.parseString(showName)
            if (json.isJsonObject) {
                val obj = json.asJsonObject
                (obj.get(Locale.getDefault().language) ?: obj.get("en"))?.asString
            } else {
                showName
            }
        } catch (e: Exception) {
            showName
        }
        return if (upperCase) name?.uppercase(Locale.getDefault()) else name
    }
}
