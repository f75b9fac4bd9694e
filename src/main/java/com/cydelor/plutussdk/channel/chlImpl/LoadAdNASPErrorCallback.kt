/*
 * Turns an NASP load error into a logged message. It then dispatches an AdFailureUnit to the
 * caller's callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

internal class LoadAdNASPErrorCallback(
  private val callback: (AdUnit) -> Unit, private val topon: AdChlTopon
) : (Int, String) -> Unit {

  override fun invoke(code: Int, msg: String) {
    onLoadError(code, msg)
  }

  private fun onLoadError(code: Int, msg: String) {
    Logger.error("[Plutus]AdChlTopon", "loadAdNASP error: $msg")
    // The failure carries the topon's channel and the untouched code and message, and a new one is
    // built on every call.
    AdCallbacks.deliver(callback, AdFailureUnit(AdChlTopon.adChannelOf(topon), code, msg))
  }
}
