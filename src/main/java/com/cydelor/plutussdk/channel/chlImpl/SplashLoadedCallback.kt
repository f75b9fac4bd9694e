/*
 * Handles a successful splash load by wrapping the request parameters and the NativeLoader that
 * fetched the ad into a SplashAdUnit3, then dispatching it to the caller's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel.AdChannelEvent
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.SplashAdUnit3

/** 开屏广告加载成功回调 */
internal class SplashLoadedCallback(
    val admob: AdChlAdmob,
    val param: AdParam,
    val loader: AdChlAdmob.NativeLoader,
    val callback: (AdUnit) -> Unit
) : (AdChannelEvent) -> Unit {
    override fun invoke(event: AdChannelEvent) = onSplashLoaded(event)
    private fun onSplashLoaded(
        event: AdChannelEvent
    ) {
        // The unit is built on a NativeLoader, so this splash unit shares its loader type with the
        // native path.
        val unit = SplashAdUnit3(AdChlAdmob.channelOf(admob), param, loader)
        AdCallbacks.deliver(callback, unit)
    }
}
