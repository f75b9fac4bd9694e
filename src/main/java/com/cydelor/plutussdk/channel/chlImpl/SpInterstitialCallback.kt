/*
 * Handles a successful load made through an AdInterstitialLoader. It builds a SplashAdUnit2 from
 * the manager's adContext, the request's AdParam and that loader, then delivers it to the
 * requester's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.SplashAdUnit2

class SpInterstitialCallback(
    private val manager: AdChlAdManager,
    private val adParam: AdParam,
    private val loader: AdChlAdManager.AdInterstitialLoader,
    private val callback: (AdUnit) -> Unit
) {
    fun onLoaded(it: AdChannel.AdChannelEvent) {
        // 加载成功
        val splashAdUnit =
            SplashAdUnit2(manager.adContext, adParam, loader)
        AdCallbacks.deliver(callback, splashAdUnit)
    }
}
