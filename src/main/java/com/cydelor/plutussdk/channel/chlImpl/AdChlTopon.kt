package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdUnit

/**
 * The TopOn (AnyThink) channel. This build brings in only its price ordering, which the cache and
 * the scene manager use for every channel: the loads of LoadAdBA/IS/MREC need the AnyThink SDK.
 */
class AdChlTopon private constructor() {
    companion object {
        /** Highest price first. */
        fun sortAdPriceList(units: List<AdUnit>): List<AdUnit> = units.sortedByDescending { it.price }

        fun sortAds(units: List<AdUnit>): MutableList<AdUnit> = units.sortedByDescending { it.price }.toMutableList()
    }
}
