/*
 * Runs one native-ad load by checking the ad unit ids, building a NativeLoader, and wiring success
 * and failure callbacks that both report to callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit

internal class NativeLoadTask(
    val param: AdParam,
    val admob: AdChlAdmob,
    val callback: (AdUnit) -> Unit
) {
    fun run() {
        // If either the requested id or the channel's fallback id is empty, the invalid-parameter
        // unit is dispatched to callback.
        if (param.adUnitId.isEmpty() || AdChlAdmob.fallbackUnitId(admob).isEmpty()) {
            AdCallbacks.deliver(callback, AdChlAdmob.invalidParamUnit(admob))
            return
        }
        val loader = AdChlAdmob.NativeLoader(
            AdChlAdmob.channelOf(admob).context,
            param.adUnitId,
            AdChlAdmob.resolveExtra(admob, param.extras)
        )
        // The loader is passed into its own success callback so that the resulting unit can hold
        // it.
        loader.load(
            param,
            NativeLoadedCallback(admob, param, loader, callback)::onLoaded,
            NativeLoadErrorCallback(callback, admob)
        )
    }
}
