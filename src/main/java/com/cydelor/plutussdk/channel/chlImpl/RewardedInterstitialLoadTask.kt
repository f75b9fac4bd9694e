/*
 * Runs one rewarded-interstitial load by checking the ids, creating a RewardedInterstitialLoader
 * with the resolved extras, and attaching callbacks that report either a loaded unit or a failure
 * unit to callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit

internal class RewardedInterstitialLoadTask(
    val param: AdParam,
    val admob: AdChlAdmob,
    val callback: (AdUnit) -> Unit
) {
    fun run() {
        // If either the requested id or the channel's fallback id is empty, the invalid-parameter
        // unit is dispatched.
        if (param.adUnitId.isEmpty() || AdChlAdmob.fallbackUnitId(admob).isEmpty()) {
            AdCallbacks.deliver(callback, AdChlAdmob.invalidParamUnit(admob))
            return
        }

        val loader = AdChlAdmob.RewardedInterstitialLoader(
            AdChlAdmob.channelOf(admob).context,
            param.adUnitId,
            AdChlAdmob.resolveExtra(admob, param.extras)
        )

        // The loader is given to the success callback so that the resulting unit wraps the same
        // instance.
        loader.load(
            param,
            RewardedInterstitialLoadedCallback(admob, param, loader, callback),
            RewardedInterstitialLoadErrorCallback(callback, admob)
        )
    }
}
