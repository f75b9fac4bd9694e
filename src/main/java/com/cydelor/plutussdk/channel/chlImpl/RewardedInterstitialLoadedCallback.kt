/*
 * Handles a successful rewarded-interstitial load by building a RewardedInterstitialAdUnit2 from
 * the channel, the request parameters and the loader, then passing that unit to the caller's
 * callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel.AdChannelEvent
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.RewardedInterstitialAdUnit2

/** 激励插屏广告加载成功回调 */
internal class RewardedInterstitialLoadedCallback(
    val admob: AdChlAdmob,
    val param: AdParam,
    val loader: AdChlAdmob.RewardedInterstitialLoader,
    val callback: (AdUnit) -> Unit
) : (AdChannelEvent) -> Unit {
    override fun invoke(event: AdChannelEvent) = onRewardedInterstitialLoaded(event)

    private fun onRewardedInterstitialLoaded(
        event: AdChannelEvent
    ) {
        // 构造激励插屏 AdUnit，绑定 param 与 loader。
        val unit = RewardedInterstitialAdUnit2(AdChlAdmob.channelOf(admob), param, loader)
        // Delivery goes through AdCallbacks.dispatch, the same route that the failure and
        // invalid-parameter paths use.
        AdCallbacks.deliver(callback, unit)
    }
}
