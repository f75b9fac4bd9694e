/*
 * Starts a native ad load for one AdParam. It checks the ids, builds an AdNativeLoader, and passes
 * it NaLoadedCallback and NaErrorCallback, so success and failure both reach the same callback as
 * an AdUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit

// 原生加载任务类
class LoadAdNaTask(
    private val adParam: AdParam,
    private val manager: AdChlAdManager,
    private val callback: (AdUnit) -> Unit
) {
    fun load() {
        // If either the unitId or the manager's appId is empty, the callback receives
        // manager.invalidIdUnit().
        if (adParam.adUnitId.isEmpty() || manager.appId.isEmpty()) {
            AdCallbacks.deliver(callback, manager.invalidIdUnit())
            return
        }
        val loader = AdChlAdManager.AdNativeLoader(manager.adContext.context, adParam.adUnitId, manager.keyOf())
        // NaLoadedCallback gets this same loader instance, so the delivered unit wraps the loader
        // that fetched the ad.
        loader.load(
            adParam,
            NaLoadedCallback(manager, adParam, loader, callback)::onLoaded,
            NaErrorCallback(callback, manager)::reportError
        )
    }
}
