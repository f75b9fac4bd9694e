/*
 * Declares a typed key-value store. Each value type pairs a put with two reads, the second taking
 * the caller's fallback for a missing key, and contains, remove and clear act on keys of any type.
 */
package com.cydelor.storagesdk

import android.os.Parcelable

/**
 * A key-value store; reads without a default give false, 0 or null for a missing key.
 */
interface IStorage {
    fun clear()
    fun contains(key: String): Boolean
    fun getAllKeys(): Array<String>?
    fun getBoolean(key: String): Boolean
    fun getBytes(key: String): ByteArray?
    fun getDouble(key: String): Double
    fun getFloat(key: String): Float
    fun getInt(key: String): Int
    fun getLong(key: String): Long
    /**
     * Parcelable reads take the class of the value they return, which fixes T for the caller.
     */
    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T?
    fun getString(key: String): String?
    fun getStringSet(key: String): Set<String>?
    fun migrate(name: String)
    fun migrateWithoutClear(name: String)
    /**
     * Besides the name, this overload takes a map of key-value pairs whose values may be of any
     * type or null.
     */
    fun migrate(name: String, keyValues: Map<String, Any?>)
    fun putBoolean(key: String, value: Boolean)
    /**
     * The put for byte arrays; its reads are named getBytes.
     */
    fun putByte(key: String, value: ByteArray?)
    fun putDouble(key: String, value: Double)
    fun putFloat(key: String, value: Float)
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun <T : Parcelable> putParcelable(key: String, value: T?)
    fun putString(key: String, value: String?)
    fun putStringSet(key: String, value: Set<String>?)
    fun remove(key: String)
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun getBytes(key: String, defValue: ByteArray?): ByteArray?
    fun getDouble(key: String, defValue: Double): Double
    fun getFloat(key: String, defValue: Float): Float
    fun getInt(key: String, defValue: Int): Int
    fun getLong(key: String, defValue: Long): Long
    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>, defaultValue: T?): T?
    fun getString(key: String, defValue: String?): String?
    fun getStringSet(key: String, defValues: Set<String>?): Set<String>?
}
