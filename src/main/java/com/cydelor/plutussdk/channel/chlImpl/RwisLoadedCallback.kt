/*
 * Handles a successful rewarded-interstitial load. It builds a RewardedInterstitialAdUnit from the
 * manager's adContext, the request's AdParam and the loader that fetched the ad, then delivers it
 * to the requester's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.RewardedInterstitialAdUnit

class RwisLoadedCallback(
    private val manager: AdChlAdManager,
    private val adParam: AdParam,
    private val loader: AdChlAdManager.RewardedInterstitialAdLoader,
    private val callback: (AdUnit) -> Unit
) {
    fun onLoaded(it: AdChannel.AdChannelEvent) {
        // 加载成功
        val rewardISAdUnit = RewardedInterstitialAdUnit(manager.adContext, adParam, loader)
        AdCallbacks.deliver(callback, rewardISAdUnit)
    }
}
