/*
 * Adapts an AdUnit to a one-argument function. Every invocation routes through reportBidPrice to
 * unit.reportPrice.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.channel.AdUnit

// Price callback used by the bid result; ignores the price and calls the unit.
internal class BidResultPriceCallback1(private val unit: AdUnit) : Function1<Double, Unit> {
  override fun invoke(price: Double) {
    reportBidPrice(price)
  }

  /**
   * The price parameter is accepted but never read.
   */
  private fun reportBidPrice(price: Double) {
    unit.reportPrice()
  }
}
