/*
 * Turns a native-ad load failure into an AdFailureUnit and hands it to the requester's callback
 * through AdCallbacks, after logging the error under the AdChlAdManager tag.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

class NaErrorCallback(
    private val callback: (AdUnit) -> Unit,
    private val manager: AdChlAdManager
) {
    // 错误回调
    fun reportError(errCode: Int, errorMsg: String) {
        val reason = "loadAdNA error: $errorMsg"
        Logger.error("[Plutus]AdChlAdManager", reason)
        // The unit carries the raw errCode and errorMsg, not the prefixed log text.
        val errorAdUnit = AdFailureUnit(manager.adContext, errCode, errorMsg)
        AdCallbacks.deliver(callback, errorAdUnit)
    }
}
