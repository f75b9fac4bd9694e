/*
 * Turns a two-argument loader error (code, message) into a call on the caller's single-unit
 * callback: invoke passes both to reportError, which logs them and delivers a failure unit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import kotlin.jvm.functions.Function2

internal class AdChlAdManagerLoadAdSP6(
    private val callback: (AdUnit) -> Unit,
    private val manager: AdChlAdManager
) : Function2<Int, String, Unit> {
    private fun reportError(code: Int, msg: String) {
        Logger.error("[Plutus]AdChlAdManager", "loadAdSP error: $code, msg:$msg")

        // The failure unit carries the manager's channel along with the code and message.
        AdCallbacks.deliver(callback, AdFailureUnit(manager.channel, code, msg))
    }

    override fun invoke(p1: Int, p2: String) {
        this.reportError(p1, p2)
    }
}
