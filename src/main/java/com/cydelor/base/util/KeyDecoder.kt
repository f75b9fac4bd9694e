package com.cydelor.base.util

/**
 * The app's helper for its hidden sign key. It decodes nothing: the value goes on as given.
 */
class KeyDecoder {

    /** Returns [key] unchanged. */
    fun decode(key: String): String = key
}
