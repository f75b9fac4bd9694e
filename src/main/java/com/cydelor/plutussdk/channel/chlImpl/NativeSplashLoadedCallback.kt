/*
 * Handles a successful load on this splash path by wrapping the request parameters and an
 * InterstitialLoader into a NativeSplashAdUnit2, then dispatching that unit to the caller's
 * callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel.AdChannelEvent
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.NativeSplashAdUnit2

/** 插屏开屏广告加载成功回调 */
internal class NativeSplashLoadedCallback(
    val admob: AdChlAdmob,
    val param: AdParam,
    val loader: AdChlAdmob.InterstitialLoader,
    val callback: (AdUnit) -> Unit
) : (AdChannelEvent) -> Unit {
    override fun invoke(event: AdChannelEvent) = onNativeSplashLoaded(event)
    private fun onNativeSplashLoaded(
        event: AdChannelEvent
    ) {
        // The unit is built on the InterstitialLoader received here, together with param and the
        // channel of admob.
        val unit = NativeSplashAdUnit2(AdChlAdmob.channelOf(admob), param, loader)
        AdCallbacks.deliver(callback, unit)
    }
}
