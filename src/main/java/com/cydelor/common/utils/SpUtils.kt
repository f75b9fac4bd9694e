package com.cydelor.common.utils

import android.content.Context

/**
 * Small values kept in the app's shared preferences, in the same store as SpHelper; get answers
 * with the type of its default.
 */
object SpUtils {
    @JvmStatic
    fun put(context: Context, key: String, value: Any?) = SpHelper.put(context, key, value)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) = SpHelper.put(context, key, value)

    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Any?): Any? = SpHelper.get(context, key, defaultValue)
}
