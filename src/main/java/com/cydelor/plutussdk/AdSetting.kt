package com.cydelor.plutussdk

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

/**
 * The app's settings of the ad SDK: which channels it builds in and enables, how many loads of a
 * type run at once, where and for which app the ad config is asked.
 */
class AdSetting(
    val isDebug: Boolean = false,
    val supportedChannels: Set<AdChannelType> = ALL_CHANNELS,
    val enabledChannels: Set<AdChannelType> = ALL_CHANNELS,
    val maxConcurrentMap: Map<AdType, Int> = emptyMap(),
    val packageName: String = "",
    val channel: String = "gp",
    val version: Int = 1,
    private val revenueEnabled: Boolean = true,
    private val facebookDisabled: Boolean = true,
) {
    fun isRevenueEnabled(): Boolean = revenueEnabled
    fun isFacebookDisabled(): Boolean = facebookDisabled

    companion object {
        /** The networks this build brings: Admob, Ad Manager, TopOn and TradPlus. */
        val ALL_CHANNELS = setOf(AdChannelType.Admob, AdChannelType.AdManager, AdChannelType.Topon, AdChannelType.Tradplus)
    }
}
