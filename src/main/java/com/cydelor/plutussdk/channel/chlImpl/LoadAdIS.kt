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
    if (param.unitId.isEmpty() || appId.isEmpty()) {
        // can't load any ad, callback errors to notify app
        AdCallbacks.notify(callback, missingParamError())
    }

    val loader = InterstitialLoader(sdk().context(), param.unitId, placementId(param.placement))
    loader.load(param, {
        val interstitial = InterstitialAdUnit(sdk(), param, loader)
        AdCallbacks.notify(callback, interstitial)
    }, { code, message ->
        Logger.error("[Plutus]AdChlAdmob", "loadAdIS error: $message")
        AdCallbacks.notify(callback, AdFailureUnit(sdk(), code, message))
    })
}
