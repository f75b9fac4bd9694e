/*
 * A no-op IapEvent that ignores events and purchases and returns an empty Adjust id. It is open
 * for overriding.
 */
package com.android.library.common.billinglib

internal open class EmptyIapEvent : IapEvent {
    override fun onEvent(eventName: String, map: Map<String, String>?) {
    }

    override fun logPurchase(from: String, purchaseInfo: PurchaseInfo) {
    }

    override fun getPurchaseAdjustId(): String = ""
}
