package com.android.library.common.billinglib

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's billing client: connects Play Billing, keeps the product list (SkuInfo) and the details
 * found for it, and reports connection, product details, owned purchases and purchase results to
 * every registered BillingCallback, always on the main thread.
 */
class Billing private constructor() : PurchasesUpdatedListener {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null
    private var client: BillingClient? = null
    private val callbacks = CopyOnWriteArrayList<BillingCallback>()
    private val skuList = CopyOnWriteArrayList<SkuInfo>()
    private val productDetailsMap = ConcurrentHashMap<String, ProductDetails>()
    private val productInfoMap = ConcurrentHashMap<String, ProductInfo>()

    /** Properties of the next purchase-success event (see BillingEvent.onPurchaseSuccessEvent). */
    private val eventProperty = Bundle()
    private var firebaseId: String? = null

    /** Adjust ad id, recorded as afid on purchases. */
    @Volatile
    var adjustAdId: String? = null

    /** The Adjust ad id known now (null until one was set). */
    val currentAdjustAdId: String?
        get() = adjustAdId

    fun isReady(): Boolean = client?.isReady() == true

    fun startConnect(context: Context, skus: List<SkuInfo>, callback: BillingCallback) {
        appContext = context.applicationContext
        appendSkuList(skus)
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
        val billingClient = client ?: BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
            .also { client = it }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val success = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                mainHandler.post { callbacks.forEach { it.onConnectedResponse(success) } }
            }

            override fun onBillingServiceDisconnected() {
                mainHandler.post { callbacks.forEach { it.onConnectedResponse(false) } }
            }
        })
    }

    fun removeBillingCallback(callback: BillingCallback) {
        callbacks.remove(callback)
    }

    /** Adds the products not yet known; an id already in the list keeps its first entry. */
    fun appendSkuList(skus: List<SkuInfo>) {
        skus.forEach { sku ->
            if (skuList.none { it.id == sku.id }) {
                skuList.add(sku)
            }
        }
    }

    /**
     * Queries details of every product in the list, one query per product type. Callbacks get the
     * products found, or null when no query succeeded.
     */
    fun syncProductInfo() {
        val billingClient = client ?: return
        val byType = skuList.groupBy { it.type }
        val found = Collections.synchronizedList(mutableListOf<ProductInfo>())
        gather(byType.size, { callbacks.forEach { cb -> cb.onProductDetailsResponse(it?.let { found.toMutableList() }) } }) { done ->
            byType.forEach { (type, skus) ->
                val products = skus.map {
                    QueryProductDetailsParams.Product.newBuilder().setProductId(it.id).setProductType(type).build()
                }
                val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
                billingClient.queryProductDetailsAsync(params) { result, detailsList ->
                    val ok = result.responseCode == BillingClient.BillingResponseCode.OK
                    if (ok) {
                        detailsList.forEach { details ->
                            details.toProductInfo()?.let {
                                productDetailsMap[details.productId] = details
                                productInfoMap[details.productId] = it
                                found.add(it)
                            }
                        }
                    }
                    done(ok)
                }
            }
        }
    }

    /** Queries owned subscriptions and one-time products; callbacks get null when both queries fail. */
    fun syncPurchaseList() {
        val billingClient = client ?: return
        val types = listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)
        val found = Collections.synchronizedList(mutableListOf<PurchaseInfo>())
        gather(types.size, { callbacks.forEach { cb -> cb.onQueryPurchasedResponse(it?.let { found.toMutableList() }) } }) { done ->
            types.forEach { type ->
                val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
                billingClient.queryPurchasesAsync(params) { result, purchases ->
                    val ok = result.responseCode == BillingClient.BillingResponseCode.OK
                    if (ok) {
                        purchases.forEach { found.add(it.toPurchaseInfo()) }
                    }
                    done(ok)
                }
            }
        }
    }

    /**
     * Runs [start] with a done(ok) function for [count] queries; once all are done, [finish] runs on
     * the main thread with Unit if any query succeeded, else null.
     */
    private fun gather(count: Int, finish: (Unit?) -> Unit, start: ((Boolean) -> Unit) -> Unit) {
        if (count == 0) {
            mainHandler.post { finish(Unit) }
            return
        }
        val pending = AtomicInteger(count)
        val anyOk = AtomicBoolean(false)
        start { ok ->
            if (ok) anyOk.set(true)
            if (pending.decrementAndGet() == 0) {
                mainHandler.post { finish(if (anyOk.get()) Unit else null) }
            }
        }
    }

    /**
     * Opens the purchase flow for a product whose details were found. Without an offer token a
     * subscription uses its first offer. A flow that cannot start is reported as a failed purchase.
     */
    fun launchPurchase(activity: Activity, productId: String, offerToken: String?) {
        val billingClient = client ?: return
        val details = productDetailsMap[productId] ?: return
        val token = offerToken ?: details.subscriptionOfferDetails?.firstOrNull()?.offerToken
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .apply { token?.let { setOfferToken(it) } }
            .build()
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        val result = billingClient.launchBillingFlow(activity, flowParams)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            mainHandler.post { callbacks.forEach { it.onPurchaseFailed(result) } }
        }
    }

    /**
     * Each bought purchase goes to onPurchaseSuccess, then the purchase-success event is sent with
     * the properties the callbacks set. Anything else (cancel, error, pending) is a failure.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val bought = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || bought.isEmpty()) {
            mainHandler.post { callbacks.forEach { it.onPurchaseFailed(billingResult) } }
            return
        }
        bought.forEach { purchase ->
            val info = purchase.toPurchaseInfo()
            mainHandler.post {
                callbacks.forEach { it.onPurchaseSuccess(info) }
                appContext?.let { BillingEvent.onPurchaseSuccessEvent(it, info, Bundle(eventProperty)) }
            }
        }
    }

    fun setEventExtraParam(extraParam: Bundle) {
        eventProperty.putBundle(KEY_EVENT_EXTRA, extraParam)
    }

    fun setEventAdjustSubsId(subsId: String?) {
        eventProperty.putString(KEY_EVENT_ADJUST_SUBS_ID, subsId)
    }

    fun setFirebaseId(id: String?) {
        firebaseId = id
    }

    /** Reports a verified purchase through the library's purchase event (IapInfo.logPurchase). */
    fun logPurchase(purchaseInfo: PurchaseInfo, openFrom: String) {
        IapInfo.logPurchase(purchaseInfo, openFrom)
    }

    /** A subscription is priced by the last (recurring) phase of its first offer. */
    private fun ProductDetails.toProductInfo(): ProductInfo? {
        oneTimePurchaseOfferDetails?.let {
            return ProductInfo(productId, productType, it.formattedPrice, it.priceAmountMicros, it.priceCurrencyCode)
        }
        val phase = subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull() ?: return null
        return ProductInfo(productId, productType, phase.formattedPrice, phase.priceAmountMicros, phase.priceCurrencyCode)
    }

    private fun Purchase.toPurchaseInfo(): PurchaseInfo {
        val productId = products.firstOrNull().orEmpty()
        val product = productInfoMap[productId]
        return PurchaseInfo(
            purchase = this,
            productId = productId,
            orderId = orderId.orEmpty(),
            price = product?.price,
            currency = product?.priceCurrencyCode,
            productDetails = product,
            afid = adjustAdId,
            firebaseid = firebaseId,
        )
    }

    companion object {
        private const val KEY_EVENT_EXTRA = "key_event_extra"
        private const val KEY_EVENT_ADJUST_SUBS_ID = "key_event_adjust_subs_id"

        @JvmField
        val instance: Billing = Billing()

        @JvmStatic
        fun getInstance(): Billing = instance
    }
}
