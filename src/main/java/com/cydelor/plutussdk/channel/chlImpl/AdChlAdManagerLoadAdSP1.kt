/*
 * Starts an ad load by choosing a loader from the request's ad type, then passing it per-type
 * success and error handlers that all report back through the caller's callback. Each loader gets
 * the channel context, the unit id and the manager's placement.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType

internal fun loadAdSP1(
    param: AdParam,
    manager: AdChlAdManager,
    callback: (AdUnit) -> Unit
) {
    // A missing unit id or app id is reported, and no load is started.
    if (param.adUnitId.isEmpty() || manager.appId.isEmpty()) {
        // The callback receives the missing-id unit here and nothing more.
        AdCallbacks.deliver(callback, manager.missingIdUnit)
        return
    }

    if (param.adType == AdType.NA) {
        val loader = AdChlAdManager.AdNativeLoader(manager.channel.context, param.adUnitId, manager.getPlacement())
        loader.load(
            param,
            SpLoadedCallback(manager, param, loader, callback)::onLoaded,
            SpErrorCallback(callback, manager)::reportError
        )
    } else if (param.adType == AdType.IS) {
        val loader = AdChlAdManager.AdInterstitialLoader(manager.channel.context, param.adUnitId, manager.getPlacement())
        loader.load(
            param,
            SpInterstitialCallback(manager, param, loader, callback)::onLoaded,
            SpIsspErrorCallback(callback, manager)::reportError
        )
    } else {
        // Any ad type other than NA or IS falls through to the SSP interstitial loader, whose
        // errors go to AdChlAdManagerLoadAdSP6.
        val loader = AdChlAdManager.InterstitialSspAdLoader(manager.channel.context, param.adUnitId, manager.getPlacement())
        loader.load(
            param,
            SpIsspLoadedCallback(manager, param, loader, callback)::onLoaded,
            AdChlAdManagerLoadAdSP6(callback, manager)::invoke
        )
    }
}
