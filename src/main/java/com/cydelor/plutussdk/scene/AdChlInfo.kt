/*
 * Holds one channel's ad-unit settings within a slot; AdSlotInfo builds one of these from a single
 * ecpm entry.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

class AdChlInfo(
    val slotId: Int,  // 所属广告位
    val channelType: AdChannelType,     // 渠道类型
    val slotAdType: AdType,             // 广告位广告类型
    val chlAdType: AdType,             // 渠道广告类型
    val adUnitId: String,
    val ecpmValue: Double,

    // 0:不允许同时加载广告，1：优先在线逻辑，允许同时加载广告
    val ifConcurrency: Int,
) {
    /**
     * Stays 1 for online and bid entries; AdSlotInfo numbers backup entries from 2 upward by
     * descending ecpm.
     */
    var level = 1

    override fun toString(): String {
        return "AdChlInfo(slotId=$slotId, channelType=$channelType, slotAdType=${slotAdType.value}, " +
                "chlAdType=${chlAdType.value}, adUnitId='$adUnitId', ecpmValue=$ecpmValue, ifConcurrency=$ifConcurrency, level=$level)"
    }
}
