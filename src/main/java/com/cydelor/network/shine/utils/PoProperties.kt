package com.cydelor.network.shine.utils

/** Reads a system property of the device (android.os.SystemProperties); "" when it is not set. */
object PoProperties {
    fun get(key: String): String = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key) as? String ?: ""
    } catch (e: Exception) {
        ""
    }
}
