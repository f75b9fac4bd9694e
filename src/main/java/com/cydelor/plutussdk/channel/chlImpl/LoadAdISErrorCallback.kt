/*
 * Handles an IS load error as a (code, message) callback. It logs the message and sends an
 * AdFailureUnit to the caller's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

internal class LoadAdISErrorCallback(
  private val callback: (AdUnit) -> Unit,
  private val topon: AdChlTopon
) : (Int, String) -> Unit {
  override fun invoke(code: Int, msg: String) {
    onLoadError(code, msg)
  }

  private fun onLoadError(code: Int, msg: String) {
    Logger.error("[Plutus]AdChlTopon", "loadAdIS error: $msg")
    // The failure unit carries the topon's channel together with the original code and message,
    // and every call dispatches a new one.
    AdCallbacks.deliver(callback, AdFailureUnit(AdChlTopon.adChannelOf(topon), code, msg))
  }
}
