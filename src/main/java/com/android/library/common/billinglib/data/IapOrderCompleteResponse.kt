package com.android.library.common.billinglib.data

/** Server answer to an order-complete report (/billing/property/complete). */
data class IapOrderCompleteResponse(
    val orderId: String? = null,
    val complete: Boolean = false,
)
