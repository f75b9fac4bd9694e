package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

/** A scene's best loaded ad, for picking the scene that earns most. */
data class MaxRevenueAdInfo(
    val sceneId: String,
    val priority: Int,
    val adType: AdType,
    val channelType: AdChannelType,
    val adUnitId: String,
    val networkName: String,
    val ecpm: Double,
    val revenue: Double,
)
