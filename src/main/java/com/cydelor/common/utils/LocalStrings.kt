package com.cydelor.common.utils

/** The app's string resources looked up by their resource name. */
object LocalStrings {
    /** The string named [key] in the app's resources, or null when there is none. */
    @JvmStatic
    fun getStringByKey(key: String?): String? {
        val context = AppContext.getContext() ?: return null
        if (key.isNullOrEmpty()) return null
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) context.getString(id) else null
    }
}
