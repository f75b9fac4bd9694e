/*
 * Handles a successful rewarded-ad load by wrapping the request parameters and the loader that
 * fetched the ad into a RewardedAdUnit2, then dispatching it to the caller's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel.AdChannelEvent
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.RewardedAdUnit2

/** 激励广告加载成功回调 */
internal class RewardedLoadedCallback(
    val admob: AdChlAdmob,
    val param: AdParam,
    val loader: AdChlAdmob.RewardedLoader,
    val callback: (AdUnit) -> Unit,
) : (AdChannelEvent) -> Unit {
    override fun invoke(event: AdChannelEvent) = onRewardedLoaded(event)

    private fun onRewardedLoaded(
        event: AdChannelEvent
    ) {
         // The unit is built on the same loader instance that the load task created and passed in.
         val unit = RewardedAdUnit2(AdChlAdmob.channelOf(admob), param, loader)
         AdCallbacks.deliver(callback, unit)
     }
}
