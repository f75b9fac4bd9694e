/*
 * Loads a medium-rectangle ad and picks the loader by the request's ad type: banner requests use a
 * BannerLoader wrapped in MrecBannerAdUnit, and native requests use a NativeLoader wrapped in
 * MrecNativeAdUnit. Every failure is logged and delivered to the caller as an AdFailureUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import com.cydelor.plutussdk.channel.unitImpl.MrecBannerAdUnit
import com.cydelor.plutussdk.channel.unitImpl.MrecNativeAdUnit
import com.cydelor.plutussdk.common.AdType

internal fun AdChlAdmob.loadAdMREC(param: AdParam, callback: (AdUnit?) -> Unit) {
    if (param.adUnitId.isEmpty() || appId.isEmpty()) {
        // can't load any ad, callback errors to notify app
        AdCallbacks.deliver(callback, missingParamError())
        return
    }

    // For example, adType BA with unit id "x" builds a BannerLoader keyed by "x" and the mapped
    // placement.
    if (param.adType == AdType.BA) {
        val loader = AdChlAdmob.BannerLoader(sdk().context, param.adUnitId, placementId(param.placement))
        loader.load(param, {
            val banner = MrecBannerAdUnit(sdk(), param, loader)
            AdCallbacks.deliver(callback, banner)
        }, { code, message ->
            Logger.error("[Plutus]AdChlAdmob", "loadAdBAMrec error: $message")
            AdCallbacks.deliver(callback, AdFailureUnit(sdk(), code, message))
        })
    } else if (param.adType == AdType.NA) {
        val loader = AdChlAdmob.NativeLoader(sdk().context, param.adUnitId, placementId(param.placement))
        loader.load(param, {
            val nativeAd = MrecNativeAdUnit(sdk(), param, loader)
            AdCallbacks.deliver(callback, nativeAd)
        }, { code, message ->
            Logger.error("[Plutus]AdChlAdmob", "loadAdNAMrec error: $message")
            AdCallbacks.deliver(callback, AdFailureUnit(sdk(), code, message))
        })
    } else {
        // Any ad type other than BA or NA gets missingParamError, and no loader is created.
        AdCallbacks.deliver(callback, missingParamError())
    }

}
