/*
 * Converts a native-ad load failure, given as a code and message, into a failure AdUnit that
 * reaches the caller's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

/** 原生广告加载失败回调 */
internal class NativeLoadErrorCallback(
    val callback: (AdUnit) -> Unit,
    val admob: AdChlAdmob
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) = reportLoadError(code, msg)

    private fun reportLoadError(code: Int, msg: String) {
        Logger.error("[Plutus]AdChlAdmob", "loadAdNA error: $msg")
        // The code and message pass through unchanged, and the failure unit is tied to the channel
        // of this admob instance.
        AdCallbacks.deliver(callback, AdFailureUnit(AdChlAdmob.channelOf(admob), code, msg))
    }
}
