/*
 * Billing analytics callbacks: implementers supply onEvent and getPurchaseAdjustId, while
 * logPurchase defaults to nothing.
 */
package com.android.library.common.billinglib

interface IapEvent {
    fun onEvent(eventName: String, map: Map<String, String>? = null)
    fun logPurchase(from: String, purchaseInfo: PurchaseInfo) {}
    fun getPurchaseAdjustId(): String

}
