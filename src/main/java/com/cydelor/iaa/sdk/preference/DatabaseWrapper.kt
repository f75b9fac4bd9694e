/*
 * Backs PreferenceStore with the IAA database's preference table and serves every read from an
 * in-memory map of text values. refresh reads all rows into a separate map and only then replaces
 * the memory copy. Each put changes the map first and then the table. Typed getters parse the text
 * and return the default when a key is missing or its text does not parse.
 */
package com.cydelor.iaa.sdk.preference

import android.content.ContentValues
import android.content.Context
import com.cydelor.iaa.sdk.database.IaaDataBase
import java.util.concurrent.ConcurrentHashMap

/**
 * The preference store kept in the IAA database when MMKV cannot be used. Values are kept as text
 * in a memory copy that [initialize] and [refresh] read from the database; every put writes
 * through. A null value removes the key.
 */
internal class DatabaseWrapper : PreferenceStore {

    /**
     * A concurrent map, so getters on any thread can read while a put or refresh runs.
     */
    private val values = ConcurrentHashMap<String, String>()

    fun initialize(context: Context) = refresh(context)

    /** Reads every stored value again. */
    fun refresh(context: Context) {
        // Rows are collected here first, so the old memory copy is cleared only after the whole
        // table has been read. Rows with a null value are skipped and read as absent.
        val read = HashMap<String, String>()
        db().query(IaaDataBase.PREFERENCE_TABLE, arrayOf("pref_key", "pref_value"), null, null, null, null, null).use { c ->
            while (c.moveToNext()) if (!c.isNull(1)) read[c.getString(0)] = c.getString(1)
        }
        values.clear()
        values.putAll(read)
    }

    /**
     * Fetched on each call through the database singleton, whose first creation throws
     * IllegalStateException if the IAA sdk has no application context yet.
     */
    private fun db() = IaaDataBase.getInstance().writableDatabase

    private fun put(key: String, value: Any?) {
        if (value == null) {
            values.remove(key)
            db().delete(IaaDataBase.PREFERENCE_TABLE, "pref_key = ?", arrayOf(key))
            return
        }
        // Stored as toString text: a Boolean becomes "true" or "false", which getBoolean reads
        // back with toBooleanStrictOrNull, and 2.5 becomes "2.5".
        values[key] = value.toString()
        // pref_key is the primary key, so CONFLICT_REPLACE makes a second put of the same key
        // replace its row.
        db().insertWithOnConflict(
            IaaDataBase.PREFERENCE_TABLE, null,
            ContentValues().apply { put("pref_key", key); put("pref_value", value.toString()) },
            android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    override fun getInt(key: String, defValue: Int): Int = values[key]?.toIntOrNull() ?: defValue
    override fun putInt(key: String, value: Int?) = put(key, value)
    override fun getLong(key: String, defValue: Long): Long = values[key]?.toLongOrNull() ?: defValue
    override fun putLong(key: String, value: Long?) = put(key, value)
    /**
     * There is no default: a missing key or unparsable text gives 0.0.
     */
    override fun getDouble(key: String): Double = values[key]?.toDoubleOrNull() ?: 0.0
    /**
     * Returns true whatever the put does.
     */
    override fun putDouble(key: String, value: Double?): Boolean = true.also { put(key, value) }
    override fun getBoolean(key: String, defValue: Boolean): Boolean = values[key]?.toBooleanStrictOrNull() ?: defValue
    override fun putBoolean(key: String, value: Boolean) = put(key, value)
    override fun getString(key: String, defValue: String?): String? = values[key] ?: defValue
    override fun putString(key: String, value: String?) = put(key, value)
    override fun containsKey(key: String): Boolean = values.containsKey(key)
}
