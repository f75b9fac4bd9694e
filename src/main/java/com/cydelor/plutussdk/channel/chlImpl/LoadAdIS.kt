/*
 * Loads an Admob interstitial for one request, building an InterstitialLoader from the app
 * context, unit id and mapped placement. On success the caller gets an InterstitialAdUnit that
 * holds the loader. On error it gets an AdFailureUnit with the code and message.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import com.cydelor.plutussdk.channel.unitImpl.InterstitialAdUnit

internal fun AdChlAdmob.loadAdIS(param: AdParam, callback: (AdUnit?) -> Unit) {
    // An empty unit id or an empty app id is reported through the same callback as
    // missingParamError.
    if (param.adUnitId.isEmpty() || appId.isEmpty()) {
        // can't load any ad, callback errors to notify app
        AdCallbacks.deliver(callback, missingParamError())
        return
    }

    val loader = AdChlAdmob.InterstitialLoader(sdk().context, param.adUnitId, placementId(param.placement))
    loader.load(param, {
        val interstitial = InterstitialAdUnit(sdk(), param, loader)
        AdCallbacks.deliver(callback, interstitial)
    }, { code, message ->
        Logger.error("[Plutus]AdChlAdmob", "loadAdIS error: $message")
        AdCallbacks.deliver(callback, AdFailureUnit(sdk(), code, message))
    })
}
