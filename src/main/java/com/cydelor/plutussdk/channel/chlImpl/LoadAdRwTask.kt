/*
 * Starts a rewarded ad load. It checks the ids, creates a RewardedAdLoader from the manager's
 * context and keyOf(), and hands it the matching loaded and error callbacks, so every outcome
 * reaches the callback as an AdUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit

// 激励广告加载任务
class LoadAdRwTask(
    private val adParam: AdParam,
    private val manager: AdChlAdManager,
    private val callback: (AdUnit) -> Unit
) {
    // 加载激励广告
    fun load() {
        // An empty unitId or an empty manager appId makes the callback receive
        // manager.invalidIdUnit().
        if (adParam.adUnitId.isEmpty() || manager.appId.isEmpty()) {
            AdCallbacks.deliver(callback, manager.invalidIdUnit())
            return
        }
        val loader = AdChlAdManager.RewardedAdLoader(
            manager.adContext.context, adParam.adUnitId, manager.keyOf()
        )
        // RwLoadedCallback receives this loader so the resulting RewardedAdUnit wraps the instance
        // that did the fetch.
        loader.load(
            adParam,
            RwLoadedCallback(manager, adParam, loader, callback)::onLoaded,
            RwErrorCallback(callback, manager)::reportError
        )
    }
}
