/*
 * Converts a rewarded-ad load failure into an AdFailureUnit built from the manager's adContext and
 * the reported code and message. It logs the error first, then delivers the unit to the
 * requester's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

class RwErrorCallback(
    private val callback: (AdUnit) -> Unit,
    private val manager: AdChlAdManager
) {
    fun reportError(errCode: Int, errorMsg: String) {
        val reason = "loadAdRW error: $errorMsg"
        Logger.error("[Plutus]AdChlAdManager", reason)
        // The unit keeps the raw errCode and errorMsg, not the prefixed log text.
        val errorAdUnit = AdFailureUnit(
            manager.adContext, errCode, errorMsg
        )
        AdCallbacks.deliver(callback, errorAdUnit)
    }
}
