/*
 * Converts a failed load into an AdFailureUnit built from the manager's adContext, the code and
 * the message. It logs the error with a loadAdISSP prefix, then delivers the unit to the
 * requester's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

class SpIsspErrorCallback(
    private val callback: (AdUnit) -> Unit,
    private val manager: AdChlAdManager
) {
    fun reportError(errCode: Int, errorMsg: String) {
        val reason = "loadAdISSP error: $errorMsg"
        Logger.error("[Plutus]AdChlAdManager", reason)

        // The unit carries the raw errCode and errorMsg, not the prefixed log text.
        val errorAdUnit = AdFailureUnit(
            manager.adContext, errCode, errorMsg
        )
        AdCallbacks.deliver(callback, errorAdUnit)
    }
}
