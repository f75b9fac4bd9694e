/*
 * Passes a bid's ad unit to AdChlTopon.onUnitReady, using one already stored in the param or else
 * the unit that awaitLoad later delivers.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.BidResult

internal suspend fun bidPending(topon: AdChlTopon, param: AdParam, callback: (BidResult) -> Unit) {
  // If the value under this key is not an AdUnit, the cast throws.
  val pendingUnit = param.get("PendingUnit") as AdUnit?
  if (pendingUnit != null) {
    AdChlTopon.onUnitReady(topon, param, pendingUnit, callback)
  } else {
    topon.awaitLoad(param) { adUnit ->
      AdChlTopon.onUnitReady(topon, param, adUnit, callback)
    }
  }
}
