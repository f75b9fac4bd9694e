/*
 * Handles a successful rewarded-ad load. It wraps the loader that fetched the ad, with the
 * request's AdParam and the manager's adContext, in a RewardedAdUnit and delivers it to the
 * requester's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.RewardedAdUnit

class RwLoadedCallback(
    private val manager: AdChlAdManager,
    private val adParam: AdParam,
    private val loader: AdChlAdManager.RewardedAdLoader,
    private val callback: (AdUnit) -> Unit
) {
    fun onLoaded(it: AdChannel.AdChannelEvent) {
        // 加载成功
        val rewardAdUnit = RewardedAdUnit(manager.adContext, adParam, loader)
        AdCallbacks.deliver(callback, rewardAdUnit)
    }
}
