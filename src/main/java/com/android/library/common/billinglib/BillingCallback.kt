package com.android.library.common.billinglib

import com.android.billingclient.api.BillingResult

/**
 * What Billing reports, on the main thread. A null list means the query failed.
 */
interface BillingCallback {
    fun onConnectedResponse(success: Boolean)
    fun onProductDetailsResponse(skuDetails: MutableList<ProductInfo>?)
    fun onPurchaseSuccess(purchaseInfo: PurchaseInfo)
    fun onPurchaseFailed(billingResult: BillingResult)
    fun onQueryPurchasedResponse(purchases: MutableList<PurchaseInfo>?)
}
