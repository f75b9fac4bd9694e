/*
 * Converts a failed load into an AdFailureUnit carrying the reported code and message. It logs the
 * error under the AdChlAdManager tag with a loadAdNASP prefix, then delivers the unit to the
 * requester's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

class SpErrorCallback(
    private val callback: (AdUnit) -> Unit,
    private val manager: AdChlAdManager
) {
    fun reportError(
        errCode: Int, errorMsg: String
    ) {
        val reason = "loadAdNASP error: $errorMsg"
        Logger.error("[Plutus]AdChlAdManager", reason)
        // The unit keeps the raw errorMsg; the prefix appears only in the log.
        val errorAdUnit = AdFailureUnit(
            manager.adContext, errCode, errorMsg
        )
        AdCallbacks.deliver(callback, errorAdUnit)
    }
}
