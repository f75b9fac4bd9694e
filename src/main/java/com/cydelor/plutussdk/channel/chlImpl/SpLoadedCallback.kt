/*
 * Handles a successful load made through an AdNativeLoader. It wraps that loader, the request's
 * AdParam and the manager's adContext in a NativeAdUnit2 and delivers it to the requester's
 * callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.NativeAdUnit2

class SpLoadedCallback(
    private val manager: AdChlAdManager,
    private val adParam: AdParam,
    private val loader: AdChlAdManager.AdNativeLoader,
    private val callback: (AdUnit) -> Unit
) {
    fun onLoaded(it: AdChannel.AdChannelEvent) {
        // 加载成功
        val splashAdUnit = NativeAdUnit2(manager.adContext, adParam, loader)
        AdCallbacks.deliver(callback, splashAdUnit)
    }
}
