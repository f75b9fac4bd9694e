/*
 * Runs one rewarded-ad load by validating the ids, creating a RewardedLoader from the channel
 * context, and attaching success and failure callbacks that each deliver an AdUnit to callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit

internal class RewardedLoadTask(
    val param: AdParam,
    val admob: AdChlAdmob,
    val callback: (AdUnit) -> Unit
) {
    fun run() {
        // An empty requested id or an empty fallback id sends the invalid-parameter unit through
        // AdCallbacks.dispatch.
        if (param.adUnitId.isEmpty() || AdChlAdmob.fallbackUnitId(admob).isEmpty()) {
            AdCallbacks.deliver(callback, AdChlAdmob.invalidParamUnit(admob))
            return
        }

        val loader = AdChlAdmob.RewardedLoader(
            AdChlAdmob.channelOf(admob).context,
            param.adUnitId,
            AdChlAdmob.resolveExtra(admob, param.extras)
        )

        // The success callback receives the loader so that RewardedAdUnit2 can be built on it.
        loader.load(
            param,
            RewardedLoadedCallback(admob, param, loader, callback),
            RewardedLoadErrorCallback(callback, admob)
        )
    }
}
