/*
 * Polls an ad channel event in 500 ms steps. If the event is still not done after 60000 ms, it
 * logs an error and dispatches a timeout failure to the load callback.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import kotlinx.coroutines.delay

internal suspend fun waitLoadResultWithTimeOut(
  event: AdChannel.AdChannelEvent, param: AdParam, callback: (AdUnit) -> Unit, topon: AdChlTopon
) {
  var elapsed = 0
  while (!event.isDone()) {
    // Done is checked before each sleep, so the wait takes at most 120 steps. An event done at any
    // check returns without dispatching anything.
    if (elapsed >= 60000) break
    val step = 500
    delay(step.toLong())
    elapsed += step
  }
  if (!event.isDone()) { // Timeout process, fail.
    Logger.error("[Plutus]AdChlTopon", "[loadAd] error, server no response at long time, $param")
    AdCallbacks.deliver(callback, AdChlTopon.timeoutFailure(topon))
  }
}
