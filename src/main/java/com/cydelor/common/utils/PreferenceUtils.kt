package com.cydelor.common.utils

import android.content.Context

/** Reads of named SharedPreferences files. */
object PreferenceUtils {
    /** The string under key in the preferences file [file], or def when the context is null or nothing is stored. */
    @JvmStatic
    fun getString(context: Context?, file: String, key: String, def: String): String {
        return context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.getString(key, def) ?: def
    }
}
