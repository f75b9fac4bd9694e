package com.cydelor.plutussdk.channel

/**
 * A bidding channel's answer for one request: the loaded unit, its price, and what to call when
 * the bid wins or loses against the other channels.
 */
class BidResult(
    val unit: AdUnit,
    val price: Double,
    val onWin: (Double) -> Unit,
    val onLoss: (Double) -> Unit,
)
