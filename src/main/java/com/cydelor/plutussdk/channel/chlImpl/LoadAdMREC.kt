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
    if (param.unitId.isEmpty() || appId.isEmpty()) {
        // can't load any ad, callback errors to notify app
        AdCallbacks.notify(callback, missingParamError())
    }

    // For example, adType BA with unit id "x" builds a BannerLoader keyed by "x" and the mapped
    // placement.
    if (param.adType == AdType.BA) {
        val loader = BannerLoader(sdk().context(), param.unitId, placementId(param.placement))
        loader.load(param, {
            val banner = MrecBannerAdUnit(sdk(), param, loader)
            AdCallbacks.notify(callback, banner)
        }, { code, message ->
            Logger.error("[Plutus]AdChlAdmob", "loadAdBAMrec error: $message")
            AdCallbacks.notify(callback, AdFailureUnit(sdk(), code, message))
        })
    } else if (param.adType == AdType.NA) {
        val loader = NativeLoader(sdk().context(), param.unitId, placementId(param.placement))
        loader.load(param, {
            val nativeAd = MrecNativeAdUnit(sdk(), param, loader)
            AdCallbacks.notify(callback, nativeAd)
        }, { code, message ->
            Logger.error("[Plutus]AdChlAdmob", "loadAdNAMrec error: $message")
            AdCallbacks.notify(callback, AdFailureUnit(sdk(), code, message))
        })
    } else {
        // Any ad type other than BA or NA gets missingParamError, and no loader is created.
        AdCallbacks.notify(callback, missingParamError())
    }

}
