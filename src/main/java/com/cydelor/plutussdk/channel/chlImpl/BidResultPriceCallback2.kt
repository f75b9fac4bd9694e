/*
 * Wraps an AdUnit as a (Double) -> Unit. Each call forwards through reportBidPrice to the unit's
 * reportPrice.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdUnit

// Price callback used by the bid result; ignores the price and calls the unit.
internal class BidResultPriceCallback2(private val unit: AdUnit) : Function1<Double, Unit> {
  override fun invoke(price: Double) {
    reportBidPrice(price)
  }

  /**
   * Whatever price arrives, the unit is called the same way.
   */
  private fun reportBidPrice(price: Double) {
    unit.reportPrice()
  }
}
