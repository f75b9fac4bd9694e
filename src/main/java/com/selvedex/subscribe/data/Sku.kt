package com.selvedex.subscribe.data

import java.io.Serializable

/**
 * One product of a configured paywall: its product id and type (BillingClient.ProductType), the
 * title (a format with %s for the price) and subtitle shown, and whether it is selected first.
 */
data class Sku(
    val skuId: String? = null,
    val subscribeType: String? = null,
    val mainTitle: String? = null,
    val subtitle: String? = null,
    val isDefault: Boolean? = null,
) : Serializable
