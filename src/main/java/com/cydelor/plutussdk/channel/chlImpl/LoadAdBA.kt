/*
 * Loads an Admob banner for one request: a BannerLoader is built from the app context, the unit id
 * and the mapped placement, and its success or error callback answers the caller with an
 * AdUAdmobBA or an AdFailureUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import com.cydelor.plutussdk.channel.unitImpl.AdUAdmobBA

internal fun AdChlAdmob.loadAdBA(param: AdParam, callback: (AdUnit?) -> Unit) {
    // An empty unit id or an empty app id is reported to the callback as missingParamError.
    if (param.adUnitId.isEmpty() || appId.isEmpty()) {
        // can't load any ad, callback errors to notify app
        AdCallbacks.deliver(callback, missingParamError())
        return
    }

    val loader = AdChlAdmob.BannerLoader(sdk().context, param.adUnitId, placementId(param.placement))
    loader.load(param, {
        val ba = AdUAdmobBA(sdk(), param, loader)
        AdCallbacks.deliver(callback, ba)
    }, { code, message ->
        Logger.error("[Plutus]AdChlAdmob", "loadAdBA error: $message")
        // The error is logged, then its code and message are passed on inside an AdFailureUnit.
        AdCallbacks.deliver(callback, AdFailureUnit(sdk(), code, message))
    })
}
