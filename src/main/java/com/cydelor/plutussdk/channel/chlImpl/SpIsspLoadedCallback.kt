/*
 * Handles a successful load made through an InterstitialSspAdLoader. It wraps that loader, the
 * request's AdParam and the manager's adContext in an InterstitialSspAdUnit and delivers it to the
 * requester's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.InterstitialSspAdUnit

class SpIsspLoadedCallback(
    private val manager: AdChlAdManager,
    private val adParam: AdParam,
    private val loader: AdChlAdManager.InterstitialSspAdLoader,
    private val callback: (AdUnit) -> Unit
) {
    fun onLoaded(it: AdChannel.AdChannelEvent) {
        // 加载成功
        val issAdUnit = InterstitialSspAdUnit(
                 manager.adContext, adParam, loader
             )
        AdCallbacks.deliver(callback, issAdUnit)
    }
}
