/*
 * Reads and writes preferences through the storage object from StorageSdk.getStorage().
 * readPreference returns the stored "hasFetch" flag, and writePreference stores a value under a
 * key with the typed put that matches the value's runtime type.
 */
package app.storage

import android.content.Context
import com.cydelor.storagesdk.StorageSdk

object AppPreferences {
    fun readPreference(context: Context?): Any? {
        context ?: return null
        val storage = StorageSdk.getStorage()
        // dftObj is a Boolean, so the when always takes the Boolean branch, and a missing
        // "hasFetch" reads as false.
        val dftObj: Any = false
        return when (dftObj) {
            is String -> storage.getString("hasFetch", dftObj)
            is Int -> storage.getInt("hasFetch", dftObj)
            is Boolean -> storage.getBoolean("hasFetch", false)
            is Float -> storage.getFloat("hasFetch", dftObj)
            is Long -> storage.getLong("hasFetch", dftObj)
            else -> null
        }
    }

    fun writePreference(context: Context?, key: String, value: Any?) {
        if (value == null || context == null) return
        try {
            val storage = StorageSdk.getStorage()
            when (value) {
                is String -> storage.putString(key, value)
                is Int -> storage.putInt(key, value)
                is Boolean -> storage.putBoolean(key, value)
                is Float -> storage.putFloat(key, value)
                is Long -> storage.putLong(key, value)
                else -> storage.putString(key, value.toString())
            }
        } catch (e: Exception) {
        }
    }
}
