/*
 * Stand-in for Tencent MMKV (com.tencent:mmkv). The served library keeps its data through a native
 * library that does not load on a JVM host such as Robolectric, so this replacement keeps each
 * MMKV instance as a map of typed values, written whole to a file under the root folder after
 * every change and read back on first use. Only the members the app calls are here.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class MMKV private constructor(private val file: File) {

    interface LibLoader {
        fun loadLibrary(libName: String)
    }

    companion object {
        private var rootDir: String? = null
        private val instances = HashMap<String, MMKV>()

        /**
         * The loader is ignored in this stub, whereas MMKV uses it to load its native library.
         */
        @JvmStatic
        fun initialize(rootDir: String, loader: LibLoader?): String {
            File(rootDir).mkdirs()
            MMKV.rootDir = rootDir
            return rootDir
        }

        @JvmStatic
        fun initialize(context: Context?): String =
            initialize("${checkNotNull(context).filesDir.absolutePath}/mmkv", null)

        /** The root folder of the stores, null before initialize. */
        @JvmStatic
        fun getRootDir(): String? = rootDir

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")

        @JvmStatic
        @Synchronized
        fun mmkvWithID(mmapID: String): MMKV {
            val root = checkNotNull(rootDir) { "MMKV is not initialized" }
            return instances.getOrPut(mmapID) { MMKV(File(root, mmapID)) }
        }
    }

    private val values: HashMap<String, Any> = load()

    @Suppress("UNCHECKED_CAST")
    private fun load(): HashMap<String, Any> {
        if (!file.exists()) return HashMap()
        return try {
            ObjectInputStream(file.inputStream()).use { it.readObject() as HashMap<String, Any> }
        } catch (e: Exception) {
            HashMap()
        }
    }

    @Synchronized
    private fun set(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
        ObjectOutputStream(file.outputStream()).use { it.writeObject(values) }
    }

    private inline fun <reified T> get(key: String, defaultValue: T): T = synchronized(this) { values[key] as? T ?: defaultValue }

    fun containsKey(key: String): Boolean = values.containsKey(key)

    fun allKeys(): Array<String> = values.keys.toTypedArray()

    fun clearAll() {
        values.clear()
        set("", null)
    }

    fun remove(key: String) = set(key, null)

    fun getBoolean(key: String, defValue: Boolean): Boolean = get(key, defValue)
    fun getInt(key: String, defValue: Int): Int = get(key, defValue)
    fun getLong(key: String, defValue: Long): Long = get(key, defValue)
    fun getFloat(key: String, defValue: Float): Float = get(key, defValue)
    fun getString(key: String, defValue: String?): String? = get(key, defValue)
    fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = get(key, defValues)
    fun decodeBytes(key: String, defaultValue: ByteArray?): ByteArray? = get(key, defaultValue)
    fun decodeDouble(key: String): Double = decodeDouble(key, 0.0)
    fun decodeDouble(key: String, defaultValue: Double): Double = get(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = set(key, value)
    fun putInt(key: String, value: Int) = set(key, value)
    fun putLong(key: String, value: Long) = set(key, value)
    fun putFloat(key: String, value: Float) = set(key, value)
    fun putString(key: String, value: String?) = set(key, value)
    fun putStringSet(key: String, value: Set<String>?) = set(key, value?.let { HashSet(it) })
    /**
     * This answers true whenever set returns, whereas MMKV answers whether the write succeeded.
     */
    fun encode(key: String, value: ByteArray?): Boolean = true.also { set(key, value) }
    fun encode(key: String, value: Double): Boolean = true.also { set(key, value) }

    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return true.also { set(key, null) }
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return encode(key, parcel.marshall())
        } finally {
            parcel.recycle()
        }
    }

    fun <T : Parcelable> decodeParcelable(key: String, clazz: Class<T>): T? = decodeParcelable(key, clazz, null)

    fun <T : Parcelable> decodeParcelable(key: String, clazz: Class<T>, defaultValue: T?): T? {
        val bytes = decodeBytes(key, null) ?: return defaultValue
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            val creator = clazz.getField("CREATOR").get(null) as Parcelable.Creator<T>
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun importFromSharedPreferences(preferences: SharedPreferences): Int {
        val all = preferences.all
        for ((key, value) in all) {
            set(key, if (value is Set<*>) HashSet(value) else value)
        }
        return all.size
    }
}
