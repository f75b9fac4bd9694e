/*
 * Converts a failed interstitial-splash load, given as a code and message, into an AdFailureUnit
 * for this Admob channel and dispatches it to callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

/** 插屏开屏广告加载失败回调 */
internal class InterstitialSplashLoadErrorCallback(val callback: (AdUnit) -> Unit, val admob: AdChlAdmob) :
    (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) = reportInterstitialSplashError(code, msg)

    private fun reportInterstitialSplashError(code: Int, msg: String) {
        // Under the shared Admob tag, the loadAdISSP prefix marks interstitial-splash failures.
        Logger.error("[Plutus]AdChlAdmob", "loadAdISSP error: $msg")
        AdCallbacks.deliver(callback, AdFailureUnit(AdChlAdmob.channelOf(admob), code, msg))
    }
}
