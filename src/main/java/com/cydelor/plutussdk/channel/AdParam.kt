package com.cydelor.plutussdk.channel

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.loader.AdLoader
import java.util.concurrent.ConcurrentHashMap

/**
 * One ad request to one channel: which network, ad unit and price level. Equality (a map key in
 * the cache and the loaders) is by the constructor values; extras ride along.
 */
data class AdParam(
    val chlType: AdChannelType,
    val slotAdType: AdType,
    val adType: AdType,
    val loadType: AdLoader.Type,
    val adUnitId: String,
    val price: Double,
    val level: Int,
    val slotId: Int,
) {
    val extras = ConcurrentHashMap<String, Any>()

    /** The placement a network reports the ad under (extra "Placement"), if the app set one. */
    val placement: String? get() = extras["Placement"] as String?

    /** Waterfall order: a higher price is asked first. */
    val priority: Double
        get() = price

    operator fun get(key: String): Any? = extras[key]

    fun put(key: String, value: Any?) {
        if (value == null) extras.remove(key) else extras[key] = value
    }

    companion object {
        /** The param of a unit that belongs to no request (a failure). */
        val EMPTY = AdParam(AdChannelType.None, AdType.NONE, AdType.NONE, AdLoader.Type.None, "", 0.0, 0, 0)
    }
}
