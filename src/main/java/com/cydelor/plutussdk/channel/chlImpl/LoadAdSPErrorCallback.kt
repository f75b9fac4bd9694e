/*
 * Handles an SP load error reported as a code and message. It logs the message and passes an
 * AdFailureUnit to the load callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

internal class LoadAdSPErrorCallback(
  private val callback: (AdUnit) -> Unit,
  private val topon: AdChlTopon
) : (Int, String) -> Unit {
  override fun invoke(code: Int, msg: String) {
    onLoadError(code, msg)
  }

  private fun onLoadError(code: Int, msg: String) {
    Logger.error("[Plutus]AdChlTopon", "loadAdSP error: $msg")
    // Each invocation creates a failure unit on the topon's channel, keeping the code and message
    // unchanged.
    AdCallbacks.deliver(callback, AdFailureUnit(AdChlTopon.adChannelOf(topon), code, msg))
  }
}
