// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, not served here).
// No Play Store behind it: it connects on the main looper, serves product details for the ids it
// is asked about with prices from a small fixed table, finds no purchases and answers every
// purchase flow with USER_CANCELED. Only a test can make it report a purchase (testPurchasedSubscription).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    /** The older name of ProductType, same values. */
    object SkuType {
        const val INAPP = ProductType.INAPP
        const val SUBS = ProductType.SUBS
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var ready = false

    fun isReady(): Boolean = ready

    fun startConnection(stateListener: BillingClientStateListener) {
        mainHandler.post {
            ready = true
            stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
        }
    }

    fun endConnection() {
        ready = false
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, responseListener: ProductDetailsResponseListener) {
        val details = params.productList.map { ProductDetails.of(it.productId, it.productType, priceMicros(it.productId)) }
        mainHandler.post { responseListener.onProductDetailsResponse(result(), details) }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, responseListener: PurchasesResponseListener) {
        val productId = testPurchasedSubscription
        val purchases = if (productId != null && params.productType == ProductType.SUBS) {
            listOf(Purchase("GPA.test-$productId", listOf(productId), Purchase.PurchaseState.PURCHASED, "token-$productId"))
        } else {
            emptyList()
        }
        mainHandler.post { responseListener.onQueryPurchasesResponse(result(), purchases) }
    }

    /**
     * The flow "opens" (OK) and the user leaves it without buying; only with the test switch set
     * does it report the product bought.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!ready) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not ready")
        val productId = params.productDetailsParamsList.firstOrNull()?.productDetails?.productId
        mainHandler.post {
            if (testPurchasedSubscription != null && productId != null) {
                val purchase = Purchase("GPA.test-$productId", listOf(productId), Purchase.PurchaseState.PURCHASED, "token-$productId")
                listener?.onPurchasesUpdated(result(), listOf(purchase))
            } else {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "No purchase flow in this build"), null)
            }
        }
        return result()
    }

    private fun result() =
        if (ready) BillingResult(BillingResponseCode.OK, "") else BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not ready")

    companion object {
        /**
         * Tests only: when set, subscription purchase queries report one PURCHASED purchase of this
         * product id and a purchase flow reports the product it was opened for as bought. Null
         * (unpaid) unless a test sets it.
         */
        @JvmStatic
        var testPurchasedSubscription: String? = null

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** Display prices by the period the id names. */
        private fun priceMicros(productId: String): Long = when {
            "lifetime" in productId -> 49_990_000L
            "year" in productId || "annual" in productId -> 29_990_000L
            "month" in productId -> 9_990_000L
            else -> 4_990_000L
        }
    }
}
