/*
 * Starts a rewarded-interstitial ad load. It checks the ids, creates a
 * RewardedInterstitialAdLoader from the manager's context and keyOf(), and attaches the Rwis
 * loaded and error callbacks, so every outcome reaches the callback as an AdUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit

// 激励插屏广告加载任务
class LoadAdRwisTask(
    private val adParam: AdParam,
    private val manager: AdChlAdManager,
    private val callback: (AdUnit) -> Unit
) {
    // 加载激励插屏广告
    fun load() {
        // If the unitId or the manager's appId is empty, the callback receives
        // manager.invalidIdUnit().
        if (adParam.adUnitId.isEmpty() || manager.appId.isEmpty()) {
            AdCallbacks.deliver(callback, manager.invalidIdUnit())
            return
        }
        val loader = AdChlAdManager.RewardedInterstitialAdLoader(
            manager.adContext.context, adParam.adUnitId, manager.keyOf()
        )
        // RwisLoadedCallback is given this loader so the delivered unit wraps the instance that
        // fetched the ad.
        loader.load(
            adParam,
            RwisLoadedCallback(manager, adParam, loader, callback)::onLoaded,
            RwisErrorCallback(callback, manager)::reportError
        )
    }
}
