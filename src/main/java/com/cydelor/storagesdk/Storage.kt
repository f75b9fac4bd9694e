/*
 * Wraps an MMKV key-value store behind IStorage, either the default store or one opened by ID. The
 * store is opened in the constructor when StorageSdkInitializer reports MMKV ready; otherwise the
 * constructor asks the initializer to initialize and opens the store only on success, so mmkv can
 * stay null. While it is null, the Boolean and number getters return their default, the other
 * getters return null, and writes, removes and clear do nothing. The migrate methods copy a named
 * SharedPreferences file into this store once, recording that under a flag key in the same store.
 */
package com.cydelor.storagesdk

import android.content.Context
import android.os.Parcelable
import com.tencent.mmkv.MMKV

/**
 * 默认的Key-Value本地存储实现类
 */
class Storage : IStorage {

    // KV存储实例对象
    private var mmkv: MMKV? = null

    /**
     * Joined with a SharedPreferences name to form that file's migration flag key, e.g. name
     * "settings" gives "hasMigrate_settings".
     */
    private val migratePrefix = "hasMigrate_"

    // KV存储构造
    constructor() {
        // initWithCallback runs its block before returning, so mmkv is set before the constructor
        // ends if initialization succeeds; with no app context yet it reports false and mmkv stays
        // null.
        if (StorageSdkInitializer.getInstance().isMmkvReady()) {
            mmkv = MMKV.defaultMMKV()
        } else {
            StorageSdkInitializer.getInstance().initWithCallback { success ->
                if (success) mmkv = MMKV.defaultMMKV()
            }
        }
    }

    // KV存储构造，根据id
    constructor(mmapID: String) {
        // Same flow as the default constructor, but it opens the store registered under mmapID.
        if (StorageSdkInitializer.getInstance().isMmkvReady()) {
            mmkv = MMKV.mmkvWithID(mmapID)
        } else {
            StorageSdkInitializer.getInstance().initWithCallback { success ->
                if (success) mmkv = MMKV.mmkvWithID(mmapID)
            }
        }
    }

    // 清空存储
    override fun clear() {
        mmkv?.clearAll()
    }

    // 判断key是否存在
    override fun contains(key: String): Boolean {
        return mmkv?.containsKey(key) ?: false
    }

    // 获取所有的key
    override fun getAllKeys(): Array<String>? {
        return mmkv?.allKeys()
    }

    override fun getBoolean(key: String): Boolean {
        return mmkv?.getBoolean(key, false) ?: false
    }

    override fun getBytes(key: String): ByteArray? {
        return mmkv?.decodeBytes(key, null)
    }

    override fun getDouble(key: String): Double {
        return mmkv?.decodeDouble(key) ?: 0.0
    }

    override fun getFloat(key: String): Float {
        return mmkv?.getFloat(key, 0f) ?: 0f
    }

    override fun getInt(key: String): Int {
        return mmkv?.getInt(key, 0) ?: 0
    }

    override fun getLong(key: String): Long {
        return mmkv?.getLong(key, 0L) ?: 0L
    }

    override fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? {
        return mmkv?.decodeParcelable(key, clazz)
    }

    override fun getString(key: String): String? {
        return mmkv?.getString(key, null)
    }

    override fun getStringSet(key: String): Set<String>? {
        return mmkv?.getStringSet(key, null)
    }

    // 兼容SharedPreferences到MMKV存储，根据name
    override fun migrate(name: String) {
        val key = migratePrefix + name
        // A set flag means this file was already migrated, so the copy runs at most once per name.
        if (getBoolean(key, false)) {
            return
        }

        val context = StorageSdkInitializer.getInstance().getAppContext()
        // Without an app context it returns before setting the flag, so a later call tries again.
        val sp = context?.getSharedPreferences(name, Context.MODE_PRIVATE) ?: return
        mmkv?.importFromSharedPreferences(sp)
        // The file is emptied only after the import, and the flag is written last.
        sp.edit().clear().apply()
        putBoolean(key, true)
    }

    /**
     * Like migrate, but the SharedPreferences file keeps its entries; only the flag stops repeat
     * imports.
     */
    override fun migrateWithoutClear(name: String) {
        val key = migratePrefix + name
        if (getBoolean(key, false)) {
            return
        }

        val context = StorageSdkInitializer.getInstance().getAppContext()
        val sp = context?.getSharedPreferences(name, Context.MODE_PRIVATE) ?: return
        mmkv?.importFromSharedPreferences(sp)
        putBoolean(key, true)
    }

    // 兼容SharedPreferences到MMKV存储，根据name和默认的MapValue
    override fun migrate(name: String, keyValues: Map<String, Any?>) {
        // Copies the listed keys explicitly and removes them from the file, imports everything
        // else, and sets the flag last.
        val migrateKey = migratePrefix + name
        if (getBoolean(migrateKey, false)) {
            return
        }

        val context = StorageSdkInitializer.getInstance().getAppContext()
        val sp = context?.getSharedPreferences(name, Context.MODE_PRIVATE) ?: return

        val editor = sp.edit()
        // Each map value is both the key's expected type and its default when reading the file.
        for ((key, entry) in keyValues) {
            // Any non-empty string is written, even when the key is missing and the default was
            // returned, e.g. default "auto" with no stored value writes "auto".
            if (entry is String) {
                val value = sp.getString(key, entry)
                if (!value.isNullOrEmpty()) {
                    putString(key, value)
                    editor.remove(key)
                }
            }

            // Numbers and booleans are copied only when they differ from the default: with default
            // 5, a stored 8 is written and removed, while a missing key reads back 5 and is
            // skipped.
            if (entry is Int) {
                val value = sp.getInt(key, entry)
                if (value != entry) {
                    putInt(key, value)
                    editor.remove(key)
                }
            }

            if (entry is Long) {
                val value = sp.getLong(key, entry)
                if (value != entry) {
                    putLong(key, value)
                    editor.remove(key)
                }
            }

            if (entry is Float) {
                val value = sp.getFloat(key, entry)
                if (value != entry) {
                    putFloat(key, value)
                    editor.remove(key)
                }
            }

            if (entry is Boolean) {
                val value = sp.getBoolean(key, entry)
                if (value != entry) {
                    putBoolean(key, value)
                    editor.remove(key)
                }
            }
        }

        // Runs before editor.apply(), so the import still sees the keys queued for removal;
        // afterwards only those copied keys leave the file and the rest stay.
        mmkv?.importFromSharedPreferences(sp)
        editor.apply()
        putBoolean(migrateKey, true)
    }

    override fun putBoolean(key: String, value: Boolean) {
        mmkv?.putBoolean(key, value)
    }

    override fun putByte(key: String, value: ByteArray?) {
        mmkv?.encode(key, value)
    }

    override fun putDouble(key: String, value: Double) {
        mmkv?.encode(key, value)
    }

    override fun putFloat(key: String, value: Float) {
        mmkv?.putFloat(key, value)
    }

    override fun putInt(key: String, value: Int) {
        mmkv?.putInt(key, value)
    }

    override fun putLong(key: String, value: Long) {
        mmkv?.putLong(key, value)
    }

    override fun <T : Parcelable> putParcelable(key: String, value: T?) {
        mmkv?.encode(key, value)
    }

    override fun putString(key: String, value: String?) {
        mmkv?.putString(key, value)
    }

    override fun putStringSet(key: String, value: Set<String>?) {
        mmkv?.putStringSet(key, value)
    }

    override fun remove(key: String) {
        mmkv?.remove(key)
    }

    override fun getBoolean(key: String, defValue: Boolean) =
        mmkv?.getBoolean(key, defValue) ?: defValue

    /**
     * Like the String, StringSet and Parcelable overloads below, this returns null rather than
     * defValue while the store is not open.
     */
    override fun getBytes(key: String, defValue: ByteArray?): ByteArray? =
        mmkv?.decodeBytes(key, defValue)

    override fun getDouble(key: String, defValue: Double) =
        mmkv?.decodeDouble(key, defValue) ?: defValue

    override fun getFloat(key: String, defValue: Float) =
        mmkv?.getFloat(key, defValue) ?: defValue

    override fun getInt(key: String, defValue: Int) =
        mmkv?.getInt(key, defValue) ?: defValue

    override fun getLong(key: String, defValue: Long) =
        mmkv?.getLong(key, defValue) ?: defValue

    override fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>, defaultValue: T?): T? =
        mmkv?.decodeParcelable(key, clazz, defaultValue)

    override fun getString(key: String, defValue: String?): String? =
        mmkv?.getString(key, defValue)

    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? =
        mmkv?.getStringSet(key, defValues)
}
