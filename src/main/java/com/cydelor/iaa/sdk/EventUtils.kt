package com.cydelor.iaa.sdk

import com.cydelor.common.utils.Logger
import com.cydelor.iaa.sdk.common.ObservableConfig
import com.cydelor.iaa.sdk.preference.PreferenceProvider
import com.google.gson.Gson
import java.util.Locale

/**
 * The IAA configs as the server sends them, kept in the IAA preference store, and the record of
 * which auto events have occurred.
 */
internal object EventUtils {

    private const val TAG = "EventUtils"
    private const val KEY_AUTO_CONFIG = "auto_iaa_v2_config"
    private const val KEY_OCCURRED = "auto_event_occurred_"
    private val gson = Gson()

    private fun storage() = PreferenceProvider.getStorage()

    fun currentTimeStamp(): Long = System.currentTimeMillis()

    /** The stored auto-event config, or null when none was stored or it does not parse. */
    fun readConfiguration(): AutoIAAV2Configuration? {
        val text = storage().getString(KEY_AUTO_CONFIG, null) ?: return null
        return runCatching { gson.fromJson(text, AutoIAAV2Configuration::class.java) }.getOrNull()
    }

    /** Keeps a config that carries auto events; holders of the config read it again. */
    fun updateAutoConfig(data: String) {
        val config = runCatching { gson.fromJson(data, AutoIAAV2Configuration::class.java) }.getOrNull()
        if (config?.data?.autoIAAV2 == null) {
            Logger.warn(TAG, "auto config without events: $data")
            return
        }
        storage().putString(KEY_AUTO_CONFIG, data)
        ObservableConfig.changed()
    }

    fun hasOccurred(eventName: String): Boolean = storage().getBoolean(KEY_OCCURRED + eventName, false)

    /** True once per event name: the first call marks the event as occurred. */
    @Synchronized
    fun isFirstOccurrence(eventName: String): Boolean {
        if (hasOccurred(eventName)) return false
        storage().putBoolean(KEY_OCCURRED + eventName, true)
        return true
    }

    fun updateOneDayArpu(data: String) =
        keepSlice("one_day_arpu", parse(data, One_Day_Arpu_Data::class.java)?.oneDayARPU)

    fun updateOneDayIpu(data: String) =
        keepSlice("one_day_ipu", parse(data, One_Day_Ipu_Data::class.java)?.oneDayIPU)

    fun updateOneDayEcpm(data: String) =
        keepSlice("one_day_ecpm", parse(data, One_Day_Ecpm_Data::class.java)?.oneDayEcpm)

    fun updateOneDayMtc(data: String) =
        keepSlice("one_day_mtc", parse(data, Mtc_Data::class.java)?.MTC)

    fun updateOneDayEtc(data: String) =
        keepSlice("one_day_etc", parse(data, One_Day_Etc_Data::class.java)?.oneDayETC)

    private fun <T> parse(data: String, type: Class<T>): T? = runCatching { gson.fromJson(data, type) }.getOrNull()

    /** Keeps the slice of the device's country from a top-percent table; a table without it is not kept. */
    private fun keepSlice(key: String, slices: List<SliceCountryTop5f>?) {
        val country = Locale.getDefault().country
        val slice = slices?.firstOrNull { it.country.equals(country, ignoreCase = true) }
        if (slice == null) {
            Logger.warn(TAG, "$key: no slice for $country")
            return
        }
        storage().putString(key, gson.toJson(slice))
    }
}
