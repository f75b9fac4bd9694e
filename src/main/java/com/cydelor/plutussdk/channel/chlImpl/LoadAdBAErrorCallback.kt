/*
 * Reports a failed BA load to the load callback. It logs the message, then dispatches an
 * AdFailureUnit built on the topon's channel.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

internal class LoadAdBAErrorCallback(
  private val callback: (AdUnit) -> Unit, private val topon: AdChlTopon
) : (Int, String) -> Unit {
  override fun invoke(code: Int, msg: String) {
    onLoadError(code, msg)
  }

  private fun onLoadError(code: Int, msg: String) {
    Logger.error("[Plutus]AdChlTopon", "loadAdBA error: $msg")
    // The code and message pass into the failure unit unchanged, and each error produces one
    // dispatch.
    AdCallbacks.deliver(callback, AdFailureUnit(AdChlTopon.adChannelOf(topon), code, msg))
  }
}
