/*
 * Wraps a shared Billing client in one process-wide manager that callers address by a
 * BillingBlockKey. connect builds the product list, then either reports the current client state
 * or starts a connection. purchaseProduct and the two query methods need a ready client and
 * otherwise return silently. Results arrive through billingCallback, which passes each event to
 * the stored callback of every key, so a key's registration is replaced by its next one and
 * cleared only by removeCallbacks.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.tracking2.EventTracker
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.Billing
import com.android.library.common.billinglib.BillingCallback
import com.android.library.common.billinglib.ProductInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.android.library.common.billinglib.SkuInfo
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.cydelor.base.Environment2
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.common.utils.NetworkUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor is private, so the only instance is the one built by InstanceHolder and exposed
 * through the companion.
 */
public class BillingManager private constructor() {

    private val logTag: String = "BillingManager"
    private val billing: Billing = Billing.getInstance()

    /**
     * Product info cached by productId from onProductDetailsResponse; purchaseProduct refuses ids
     * missing here, so product details must be synced before buying. A later response with the
     * same id overwrites the entry, and entries are never removed.
     */
    private val productDetails = ConcurrentHashMap<String, ProductInfo>()
    private var appContext: Context? = null
    /**
     * Set only when a connection response finds the client not ready and never set back in this
     * class, so later connect calls on a client that is not ready take the failure branch instead
     * of reconnecting.
     */
    private var disconnected = false

    /**
     * Each of these maps holds at most one callback per key string, and registering again under
     * the same key replaces the earlier one. The value types are nullable, but only non-null
     * callbacks are ever stored.
     */
    private val finishedCallbacks: ConcurrentHashMap<String, (() -> Unit)?> = ConcurrentHashMap()
    private val failedCallbacks: ConcurrentHashMap<String, (() -> Unit)?> = ConcurrentHashMap()
    private val purchaseCallbacks: ConcurrentHashMap<String, ((BillingResult?, Purchase?) -> Unit)?> =
        ConcurrentHashMap()
    private val productDetailsCallbacks: ConcurrentHashMap<String, ((List<ProductInfo>?) -> Unit)?> =
        ConcurrentHashMap()
    private val purchasedCallbacks: ConcurrentHashMap<String, ((List<PurchaseInfo>?) -> Unit)?> =
        ConcurrentHashMap()

    /**
     * Read only inside connect, so setExtraSkus affects only connect calls made after it.
     */
    private var extraSkus: MutableList<SkuInfo>? = null
    private lateinit var skus: MutableList<SkuInfo>

    /**
     * One listener object shared by all keys; it is handed to startConnect and fans each result
     * out to the matching callback map.
     */
    private val billingCallback: BillingCallback = object : BillingCallback {
        override fun onConnectedResponse(success: Boolean) {
            log("onConnectedResponse: success = $success")
            // Readiness is taken from billing.isReady() rather than from the success flag.
            if (billing.isReady()) {
                log("Billing Client is ready!")
                // Starts the product query whose answer arrives in onProductDetailsResponse and
                // fills productDetails.
                billing.syncProductInfo()
                notifyFinished()
                EventTracker.logEvent("IAP_connect_success")
            } else {
                EventTracker.logEvent("IAP_disconnect")
                disconnected = true
                log("Billing Client disconnected")
                notifyFailed()
            }
        }

        override fun onProductDetailsResponse(skuDetails: MutableList<ProductInfo>?) {
            log("onProductDetailsResponse: size = ${skuDetails?.size ?: 0}")
            skuDetails?.forEach {
                productDetails[it.productId] = it
                log(it.toString())
            }
            // Every registered product-details callback receives the whole list, including a null
            // list.
            productDetailsCallbacks.forEach { it.value?.invoke(skuDetails) }
        }

        override fun onPurchaseSuccess(purchaseInfo: PurchaseInfo) {
            log("onPurchaseSuccess: " + purchaseInfo.purchase)
            billing.setEventAdjustSubsId("ADJUST_SUBS_EVENT_TOKEN") //Adjust订阅事件的token
            // Success passes a null BillingResult with the purchase, and failure passes the result
            // with a null purchase, so callers tell the outcome by which argument is null. The
            // callbacks of all keys fire, not only the buyer's.
            purchaseCallbacks.forEach { it.value?.invoke(null, purchaseInfo.purchase) }
        }

        override fun onPurchaseFailed(billingResult: BillingResult) {
            log("onPurchaseFailed: $billingResult")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                log("User canceled billing")
            } else {
                log("query subs details Error,code:${billingResult.responseCode}, msg:${billingResult.debugMessage}")
            }
            purchaseCallbacks.forEach { it.value?.invoke(billingResult, null) }
        }

        override fun onQueryPurchasedResponse(purchases: MutableList<PurchaseInfo>?) {
            log("onQueryPurchasedResponse: size = ${purchases?.size ?: 0}")
            purchases?.forEach {
                log(it.toString())
            }
            purchasedCallbacks.forEach { it.value?.invoke(purchases) }
        }
    }

    /**
     * Runs the finished callback of every key, not only the key that called connect.
     */
    private fun notifyFinished() {
        for ((_, block) in finishedCallbacks) {
            block?.let { it() }
        }
    }

    private fun notifyFailed() {
        for ((_, block) in failedCallbacks) {
            block?.let { it() }
        }
    }

    fun log(logContent: String) {
    }

    /**
     * Drops all five kinds of callback for this key; the owner should call it when it goes away so
     * it stops receiving events.
     */
    public fun removeCallbacks(key: BillingBlockKey) {
        purchaseCallbacks.remove(key.string)
        finishedCallbacks.remove(key.string)
        failedCallbacks.remove(key.string)
        productDetailsCallbacks.remove(key.string)
        purchasedCallbacks.remove(key.string)
    }

    public fun connect(
        key: BillingBlockKey,
        context: Context,
        finishedCallback: (() -> Unit)?,
        failedCallback: (() -> Unit)?
    ) {
        // Without Play services the failure callback is invoked directly and never stored, so it
        // will not fire on later connection events.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            failedCallback?.invoke()
            return
        }
        // ConcurrentHashMap rejects null values, so a missing callback clears the key instead
        if (finishedCallback != null) {
            finishedCallbacks[key.string] = finishedCallback
        } else {
            finishedCallbacks.remove(key.string)
        }
        if (failedCallback != null) {
            failedCallbacks[key.string] = failedCallback
        } else {
            failedCallbacks.remove(key.string)
        }
        // The application context is kept for the network check below.
        appContext = context.applicationContext
        // Nine base subscriptions, extended by feature flags and extraSkus. With all four flags on
        // and two extra SKUs the list holds 9 + 1 + 1 + 2 + 2 + 2 = 17 entries.
        val skus: MutableList<SkuInfo> =
            mutableListOf(
                SkuInfo(BillingClient.SkuType.SUBS, "weekly_premium"), // 1
                SkuInfo(BillingClient.SkuType.SUBS, "weekly_subscribe_a"), // 2
                SkuInfo(BillingClient.SkuType.SUBS, "1_year_promotion"), // 3
                SkuInfo(BillingClient.SkuType.SUBS, "annually_premium"), // 4
                SkuInfo(BillingClient.SkuType.SUBS, "vip_2_lifetime"), // 5
                SkuInfo(BillingClient.SkuType.SUBS, "vip_lifetime"), // 6
                SkuInfo(BillingClient.SkuType.SUBS, "aichat_weekly"), // 7
                SkuInfo(BillingClient.SkuType.SUBS, "monthly_premium"), // 8
                SkuInfo(BillingClient.SkuType.SUBS, "1_year_sub"), // 9
            )

        if (Environment2.isAnnualPremiumEnabled()) {
            skus.add(SkuInfo(BillingClient.SkuType.SUBS, "annual_premium"))
        }
        if (Environment2.isYearlyPremiumEnabled()) {
            skus.add(SkuInfo(BillingClient.SkuType.SUBS, "yearly_premium"))
        }
        if (Environment2.isRemoveWatermarkEnabled()) {
            skus.add(SkuInfo(BillingClient.SkuType.INAPP, "remove_watermark"))
            skus.add(SkuInfo(BillingClient.SkuType.SUBS, "remove_watermark_year"))
        }
        if (Environment2.isWeeklyDiscountEnabled()) {
            skus.add(SkuInfo(BillingClient.SkuType.SUBS, "weekly_30percent_off_no_trial"))
            skus.add(SkuInfo(BillingClient.SkuType.INAPP, "lifetime"))
        }
        extraSkus?.let {
            skus.addAll(it)
        }
        // Replaced on every connect call, so the latest flag state and extraSkus always win.
        this.skus = skus
        // The order of branches matters: a ready client reports success even if disconnected was
        // set earlier, and the network is checked only when neither state applies.
        when {
            billing.isReady() -> {
                // An already-ready client has the list appended instead of opening a new
                // connection.
                billing.appendSkuList(this.skus)
                log("Client has ready!!, traversFinishedBlockMap")
                notifyFinished()
            }

            disconnected -> {
                EventTracker.logEvent("IAP_connect_error")
                log("Client has disconnect!!, traversFailedBlockMap")
                notifyFailed()
            }

            !NetworkUtil.isNetworkAvailable(appContext) -> {
                EventTracker.logEvent("IAP_no_Internet")
                log("Client has failed!!, traversSetupFailedBlockMap")
                notifyFailed()
            }

            else -> {
                // 防止重复持有,每次强制先移除
                billing.removeBillingCallback(billingCallback)
                // The outcome arrives later through onConnectedResponse, which then notifies the
                // finished or failed callbacks.
                billing.startConnect(context, this.skus, billingCallback)
            }
        }
    }

    public fun purchaseProduct(
        key: BillingBlockKey,
        productId: String,
        activity: Activity,
        callback: ((BillingResult?, Purchase?) -> Unit)?
    ) {
        // When the client is not ready the method returns before storing the callback, so the
        // caller gets no answer at all.
        if (!billing.isReady()) {
            log("purchaseProduct: Billing Client is not ready!!")
            return
        }
        if (callback != null) {
            purchaseCallbacks[key.string] = callback
        } else {
            purchaseCallbacks.remove(key.string)
        }
        // If the id is missing from the cache, the callback stays registered but nothing is
        // launched, so it fires only on some later purchase event.
        val product = productDetails[productId]
        if (product == null) {
            log("Purchase Error: $productId product is nonexistent")
            return
        }
        log("Start Purchase: $product")
        // The result comes back through onPurchaseSuccess or onPurchaseFailed.
        billing.launchPurchase(activity, productId, null)
    }

    public fun queryPurchasedSubs(key: BillingBlockKey, callback: (List<PurchaseInfo>?) -> Unit) {
        if (!billing.isReady()) {
            log("queryPurchasedSubsProduct: Billing Client is not ready!!")
            return
        }
        log("queryPurchasedSubsProduct: syncPurchaseList start")
        // The callback is stored only after the readiness check and replaces any earlier one for
        // the same key.
        purchasedCallbacks[key.string] = callback
        billing.syncPurchaseList()
    }

    public fun querySubsProductDetails(key: BillingBlockKey, callback: (List<ProductInfo>?) -> Unit) {
        if (!billing.isReady()) {
            log("querySubsProductDetails: Billing Client is not ready!!")
            return
        }
        log("querySubsProductDetails: syncProductInfo start")
        productDetailsCallbacks[key.string] = callback
        billing.syncProductInfo()
    }

    fun setEventExtraParam(extraParam: Bundle) {
        billing.setEventExtraParam(extraParam)
    }

    /**
     * Takes effect only on the next connect call, which appends these SKUs to the built list.
     */
    fun setExtraSkus(extraSkus: MutableList<SkuInfo>?) {
        this.extraSkus = extraSkus
    }

    companion object {
        @JvmField
        val instance: BillingManager = InstanceHolder.manager

        @JvmStatic
        fun getInstance(): BillingManager = instance
    }

    /**
     * A Kotlin object is initialised on first access, so the manager is created once, when
     * instance is first read.
     */
    private object InstanceHolder {
        val manager = BillingManager()
    }
}
