/*
 * Converts a splash load failure, given as a code and message, into an AdFailureUnit for this
 * Admob channel and dispatches it to callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

/** 开屏广告加载失败回调 */
internal class SplashLoadErrorCallback(val callback: (AdUnit) -> Unit, val admob: AdChlAdmob) :
    (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) = reportNativeSplashError(code, msg)

    private fun reportNativeSplashError(code: Int, msg: String) {
        // Under the shared Admob tag, the loadAdNASP prefix marks failures from this splash path.
        Logger.error("[Plutus]AdChlAdmob", "loadAdNASP error: $msg")
        AdCallbacks.deliver(callback, AdFailureUnit(AdChlAdmob.channelOf(admob), code, msg))
    }
}
