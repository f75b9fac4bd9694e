// Stand-in for Play Billing's Purchase (not served here); only the stand-in client makes them.
package com.android.billingclient.api

class Purchase(val orderId: String?, val products: List<String>, val purchaseState: Int, val purchaseToken: String) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    override fun toString() = "Purchase(orderId=$orderId, products=$products, state=$purchaseState)"
}
