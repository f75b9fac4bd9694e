/*
 * Adapts the storage returned by StorageSdk to the billing library. One delegate is taken at
 * construction, and each read, write, migration and clear is forwarded to it. The class is open,
 * so a subclass can replace single operations while the rest keep delegating.
 */
package com.android.library.common.billinglib

import android.content.Context
import android.os.Parcelable
import com.cydelor.storagesdk.IStorage
import com.cydelor.storagesdk.StorageSdk

/**
 * Billing storage backed by StorageSdk: an IStorage whose every override hands its arguments and
 * result straight through to StorageSdk's storage, with no checks, conversion or caching.
 */
open class DefaultStorage(context: Context) : IStorage {

    /**
     * Read once when the instance is built, so this instance keeps using that delegate even if
     * StorageSdk would later return another.
     */
    private val iStorage: IStorage = StorageSdk.getStorage()

    /**
     * The value returned for a missing key is decided by the delegate, not here.
     */
    override fun getBoolean(key: String): Boolean {
        return iStorage.getBoolean(key)
    }

    /**
     * The caller's default is handed over unchanged; the delegate decides when it applies.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return iStorage.getBoolean(key, defValue)
    }

    override fun getBytes(key: String): ByteArray? {
        return iStorage.getBytes(key)
    }

    override fun getBytes(key: String, defValue: ByteArray?): ByteArray? {
        return iStorage.getBytes(key, defValue)
    }

    override fun getDouble(key: String): Double {
        return iStorage.getDouble(key)
    }

    override fun getDouble(key: String, defValue: Double): Double {
        return iStorage.getDouble(key, defValue)
    }

    override fun getFloat(key: String): Float {
        return iStorage.getFloat(key)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return iStorage.getFloat(key, defValue)
    }

    override fun getInt(key: String): Int {
        return iStorage.getInt(key)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return iStorage.getInt(key, defValue)
    }

    override fun getLong(key: String): Long {
        return iStorage.getLong(key)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return iStorage.getLong(key, defValue)
    }

    /**
     * The class token is passed through so the delegate can rebuild the stored value as T; a null
     * result comes straight from it.
     */
    override fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? {
        return iStorage.getParcelable(key, clazz)
    }

    override fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>, defaultValue: T?): T? {
        return iStorage.getParcelable(key, clazz, defaultValue)
    }

    override fun getString(key: String): String? {
        return iStorage.getString(key)
    }

    override fun getString(key: String, defValue: String?): String? {
        return iStorage.getString(key, defValue)
    }

    override fun getStringSet(key: String): Set<String>? {
        return iStorage.getStringSet(key)
    }

    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? {
        return iStorage.getStringSet(key, defValues)
    }

    /**
     * Whether migration clears the source, and how name is interpreted, is entirely up to the
     * delegate.
     */
    override fun migrate(name: String) {
        iStorage.migrate(name)
    }

    override fun migrateWithoutClear(name: String) {
        iStorage.migrateWithoutClear(name)
    }

    override fun migrate(name: String, keyValues: Map<String, Any?>) {
        iStorage.migrate(name, keyValues)
    }

    override fun putBoolean(key: String, value: Boolean) {
        iStorage.putBoolean(key, value)
    }

    /**
     * This is the write counterpart of getBytes; a null array is passed on as is.
     */
    override fun putByte(key: String, value: ByteArray?) {
        iStorage.putByte(key, value)
    }

    override fun putDouble(key: String, value: Double) {
        iStorage.putDouble(key, value)
    }

    override fun putFloat(key: String, value: Float) {
        iStorage.putFloat(key, value)
    }

    override fun putInt(key: String, value: Int) {
        iStorage.putInt(key, value)
    }

    override fun putLong(key: String, value: Long) {
        iStorage.putLong(key, value)
    }

    override fun <T : Parcelable> putParcelable(key: String, value: T?) {
        iStorage.putParcelable(key, value)
    }

    override fun putString(key: String, value: String?) {
        iStorage.putString(key, value)
    }

    override fun putStringSet(key: String, value: Set<String>?) {
        iStorage.putStringSet(key, value)
    }

    override fun remove(key: String) {
        iStorage.remove(key)
    }

    /**
     * Clears whatever the delegate holds; nothing here limits it to billing keys.
     */
    override fun clear() {
        iStorage.clear()
    }

    override fun contains(key: String): Boolean {
        return iStorage.contains(key)
    }

    /**
     * Null is possible here whenever the delegate returns null.
     */
    override fun getAllKeys(): Array<String>? {
        return iStorage.getAllKeys()
    }
}
