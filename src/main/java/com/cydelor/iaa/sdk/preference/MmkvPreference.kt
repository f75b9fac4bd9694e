/*
 * Adapts an MMKV instance to the PreferenceStore interface by forwarding each read and write to
 * it. Nullable numeric values are stored as zero instead of being skipped, so a null write still
 * creates the key.
 */
package com.cydelor.iaa.sdk.preference

import com.tencent.mmkv.MMKV

internal class MmkvPreference(private val mmkv: MMKV) : PreferenceStore {

    override fun getInt(key: String, defValue: Int): Int = mmkv.getInt(key, defValue)

    override fun putInt(key: String, value: Int?) {
        // A null value writes 0, so containsKey returns true afterwards and getInt returns 0
        // rather than the caller's default.
        mmkv.putInt(key, value ?: 0)
    }

    override fun getLong(key: String, defValue: Long): Long = mmkv.getLong(key, defValue)

    override fun putLong(key: String, value: Long?) {
        mmkv.putLong(key, value ?: 0L)
    }

    /**
     * Takes no default value, unlike the other getters, so a missing key yields whatever
     * decodeDouble returns.
     */
    override fun getDouble(key: String): Double = mmkv.decodeDouble(key)

    /**
     * Returns the boolean result of the encode call.
     */
    override fun putDouble(key: String, value: Double?): Boolean = mmkv.encode(key, value ?: 0.0)

    override fun getBoolean(key: String, defValue: Boolean): Boolean = mmkv.getBoolean(key, defValue)

    override fun putBoolean(key: String, value: Boolean) {
        mmkv.putBoolean(key, value)
    }

    override fun getString(key: String, defValue: String?): String? = mmkv.getString(key, defValue)

    override fun putString(key: String, value: String?) {
        mmkv.putString(key, value)
    }

    override fun containsKey(key: String): Boolean = mmkv.containsKey(key)
}
