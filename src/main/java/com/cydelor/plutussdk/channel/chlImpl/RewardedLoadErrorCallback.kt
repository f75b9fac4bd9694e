/*
 * Converts a rewarded-ad load failure, given as a code and message, into an AdFailureUnit for this
 * Admob channel and dispatches it to callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

/** 激励广告加载失败回调 */
internal class RewardedLoadErrorCallback(val callback: (AdUnit) -> Unit, val admob: AdChlAdmob) :
    (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) = reportRewardedError(code, msg)

    private fun reportRewardedError(code: Int, msg: String) {
        // Every Admob load path shares this log tag, and the loadAdRW prefix marks rewarded
        // failures.
        Logger.error("[Plutus]AdChlAdmob", "loadAdRW error: $msg")
        AdCallbacks.deliver(callback, AdFailureUnit(AdChlAdmob.channelOf(admob), code, msg))
    }
}
