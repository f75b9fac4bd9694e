/*
 * Reports an RW load error to the load callback. It logs the message and dispatches an
 * AdFailureUnit.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

internal class LoadAdRWErrorCallback(
  private val callback: (AdUnit) -> Unit,
  private val topon: AdChlTopon
) : (Int, String) -> Unit {
  override fun invoke(code: Int, msg: String) {
    onLoadError(code, msg)
  }

  private fun onLoadError(code: Int, msg: String) {
    Logger.error("[Plutus]AdChlTopon", "loadAdRW error: $msg")
    // The unit is created on the topon's channel with the received code and message as given, once
    // per error call.
    AdCallbacks.deliver(callback, AdFailureUnit(AdChlTopon.adChannelOf(topon), code, msg))
  }
}
