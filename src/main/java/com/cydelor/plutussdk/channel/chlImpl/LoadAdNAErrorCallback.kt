/*
 * Converts an NA load error into a log line and an AdFailureUnit. That unit is dispatched to the
 * load callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit

internal class LoadAdNAErrorCallback(
  private val callback: (AdUnit) -> Unit,
  private val topon: AdChlTopon,
) : (Int, String) -> Unit {
  override fun invoke(code: Int, msg: String) {
    onLoadError(code, msg)
  }

  private fun onLoadError(code: Int, msg: String) {
    Logger.error("[Plutus]AdChlTopon", "loadAdNA error: $msg")
    // The failure holds the topon's channel plus the unchanged code and message, and is built anew
    // on each call.
    val failure = AdFailureUnit(AdChlTopon.adChannelOf(topon), code, msg)
    AdCallbacks.deliver(callback, failure)
  }
}
