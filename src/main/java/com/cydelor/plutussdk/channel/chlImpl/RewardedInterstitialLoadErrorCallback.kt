/*
 * Converts a rewarded-interstitial load failure, given as a code and message, into an
 * AdFailureUnit for this Admob channel and dispatches it to callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

/** 激励插屏广告加载失败回调 */
internal class RewardedInterstitialLoadErrorCallback(val callback: (AdUnit) -> Unit, val admob: AdChlAdmob) :
    (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) = reportRewardedInterstitialError(code, msg)

    private fun reportRewardedInterstitialError(code: Int, msg: String) {
        // Under the shared Admob tag, the loadAdRWIS prefix marks rewarded-interstitial failures.
        Logger.error("[Plutus]AdChlAdmob", "loadAdRWIS error: $msg")
        AdCallbacks.deliver(callback, AdFailureUnit(AdChlAdmob.channelOf(admob), code, msg))
    }
}
