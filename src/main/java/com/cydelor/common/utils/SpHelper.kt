/*
 * Stores and reads values in the private preferences file sp_helper. put picks the typed setter
 * from the runtime type of the value, and get picks the typed getter from the runtime type of the
 * default. A value must therefore be read back with a default of the type it was written with.
 */
package com.cydelor.common.utils

import android.content.Context

/**
 * Small values (String, Int, Long, Float, Boolean) kept in the app's shared preferences. get
 * answers with the type of its default.
 */
object SpHelper {
    private const val FILE = "sp_helper"

    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            // A null value removes the key, so a later get answers with its default.
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // value for a following get.
        editor.apply()
    }

    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Any?): Any? {
        val sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            else -> sp.getString(key, null)
        }
    }
}
