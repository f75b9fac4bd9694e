package com.android.library.common.billinglib

import com.android.billingclient.api.Purchase

/**
 * A purchase with what the purchase events record: price and currency of its product (null when
 * its details were not loaded), the Adjust ad id (afid), advertising id (idfa) and Firebase id.
 */
data class PurchaseInfo(
    var purchase: Purchase?,
    val productId: String,
    val orderId: String,
    val price: String? = null,
    val currency: String? = null,
    val productDetails: ProductInfo? = null,
    val afid: String? = null,
    val idfa: String? = null,
    val firebaseid: String? = null,
)
