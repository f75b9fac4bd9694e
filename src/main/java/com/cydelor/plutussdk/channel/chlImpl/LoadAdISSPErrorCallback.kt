/*
 * Reports an ISSP load error by logging the message. It then dispatches an AdFailureUnit to the
 * load callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

internal class LoadAdISSPErrorCallback(
  private val callback: (AdUnit) -> Unit, private val topon: AdChlTopon
) : (Int, String) -> Unit {
  override fun invoke(code: Int, msg: String) {
    onLoadError(code, msg)
  }

  private fun onLoadError(code: Int, msg: String) {
    Logger.error("[Plutus]AdChlTopon", "loadAdISSP error: $msg")
    // The code and message are copied into the failure unit as received, with the topon's channel,
    // once per call.
    AdCallbacks.deliver(callback, AdFailureUnit(AdChlTopon.adChannelOf(topon), code, msg))
  }
}
