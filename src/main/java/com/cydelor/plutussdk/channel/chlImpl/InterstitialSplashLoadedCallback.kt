/*
 * Handles a successful interstitial-splash load by wrapping the request parameters and the
 * InterstitialSplashLoader into an InterstitialSplashAdUnit, then handing that unit to the
 * caller's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel.AdChannelEvent
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.InterstitialSplashAdUnit

/** 开屏广告加载成功回调 */
internal class InterstitialSplashLoadedCallback(
    val admob: AdChlAdmob,
    val param: AdParam,
    val loader: AdChlAdmob.InterstitialSplashLoader,
    val callback: (AdUnit) -> Unit
) : (AdChannelEvent) -> Unit {
    override fun invoke(event: AdChannelEvent) = onInterstitialSplashLoaded(event)
    private fun onInterstitialSplashLoaded(
        event: AdChannelEvent
    ) {
        // The unit binds the channel of admob, param and the loader that completed the load.
        val unit = InterstitialSplashAdUnit(AdChlAdmob.channelOf(admob), param, loader)
        AdCallbacks.deliver(callback, unit)
    }
}
