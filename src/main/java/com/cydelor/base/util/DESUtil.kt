package com.cydelor.base.util

/**
 * The app's helper for its hidden keys. Here it decodes nothing: the value goes on as given, and
 * the AI server stand-in checks no signature made from it.
 */
class DESUtil {

    /** Returns [value] unchanged. */
    fun getDec(value: String): String = value
}
