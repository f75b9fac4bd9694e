package com.android.library.common.billinglib

/**
 * A product the app sells: type is BillingClient.ProductType (subs or inapp), id its product id.
 */
data class SkuInfo(val type: String, val id: String)
