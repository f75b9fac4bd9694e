package com.android.library.common.billinglib

/**
 * A product and its price: price is formatted for display, priceAmountMicros is the amount times
 * 1,000,000.
 */
data class ProductInfo(
    val productId: String,
    val productType: String,
    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
)
