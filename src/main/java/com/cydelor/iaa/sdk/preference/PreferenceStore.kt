package com.cydelor.iaa.sdk.preference

/** Key-value store of the IAA sdk's state (configs, sums, events that have occurred). */
internal interface PreferenceStore {
    fun getInt(key: String, defValue: Int): Int
    fun putInt(key: String, value: Int?)
    fun getLong(key: String, defValue: Long): Long
    fun putLong(key: String, value: Long?)
    fun getDouble(key: String): Double
    fun putDouble(key: String, value: Double?): Boolean
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getString(key: String, defValue: String?): String?
    fun putString(key: String, value: String?)
    fun containsKey(key: String): Boolean
}
