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
    // A missing unit id or app id is reported, but loading still goes on.
    if (param.unitId.isEmpty() || manager.appId.isEmpty()) {
        // The callback can therefore receive the missing-id unit here and again later with the
        // load's own result.
        AdCallbacks.deliver(callback, manager.missingIdUnit)
    }

    if (param.adType == AdType.NA) {
        val loader = AdChlAdManager.AdNativeLoader(manager.channel.context, param.unitId, manager.getPlacement())
        loader.load(
            param,
            AdChlAdManagerLoadAdSPOnLoaded1(manager, param, loader, callback),
            AdChlAdManagerLoadAdSPReportError2(callback, manager)
        )
    } else if (param.adType == AdType.IS) {
        val loader = AdChlAdManager.AdInterstitialLoader(manager.channel.context, param.unitId, manager.getPlacement())
        loader.load(
            param,
            AdChlAdManagerLoadAdSPOnLoaded3(manager, param, loader, callback),
            AdChlAdManagerLoadAdSPReportError4(callback, manager)
        )
    } else {
        // Any ad type other than NA or IS falls through to the SSP interstitial loader, whose
        // errors go to AdChlAdManagerLoadAdSP6.
        val loader = AdChlAdManager.InterstitialSspAdLoader(manager.channel.context, param.unitId, manager.getPlacement())
        loader.load(
            param,
            AdChlAdManagerLoadAdSPOnLoaded5(manager, param, loader, callback),
            AdChlAdManagerLoadAdSP6(callback, manager)
        )
    }
}
