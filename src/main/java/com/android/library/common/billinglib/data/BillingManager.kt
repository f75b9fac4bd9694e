package com.android.library.common.billinglib.data

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.library.common.billinglib.Billing
import com.android.library.common.billinglib.BillingCallback
import com.android.library.common.billinglib.IapInfo
import com.android.library.common.billinglib.ProductInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.android.library.common.billinglib.SkuInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * The billing library's flows over Billing: restore (owned purchases verified by the billing
 * server), purchase with server verification, product queries and the retry of orders whose
 * verification failed. Blocks are kept per page key (key(activity)) and dropped when the page is
 * destroyed; Billing's answers reach every registered block.
 */
object BillingManager {

    val mBillingClient: Billing = Billing.instance
    internal val lifecycleCallback = BillingManagerLifecycleCallback()

    /** Bought orders whose server verification has not answered yet. */
    val cachedPurchaseInfoList: MutableList<PurchaseInfo> = CopyOnWriteArrayList()
    val productInfoMap: MutableMap<String, ProductInfo> = ConcurrentHashMap()
    var skuInfoList: List<SkuInfo> = emptyList()
        private set

    internal val productDetailsQueryFinishBlockMap = ConcurrentHashMap<String, (List<ProductInfo>) -> Unit>()
    internal val purchaseQueryFinishBlockMap = ConcurrentHashMap<String, (MutableList<PurchaseInfo>?) -> Unit>()
    private val connectFinishBlockMap = ConcurrentHashMap<String, (Boolean) -> Unit>()
    private val purchaseResultBlockMap = ConcurrentHashMap<String, (BillingResult?, com.android.billingclient.api.Purchase?, PurchaseInfo?) -> Unit>()

    private val callback = object : BillingCallback {
        override fun onConnectedResponse(success: Boolean) {
            connectFinishBlockMap.values.forEach { it(success) }
            connectFinishBlockMap.clear()
        }

        override fun onProductDetailsResponse(skuDetails: MutableList<ProductInfo>?) {
            skuDetails?.forEach { productInfoMap[it.productId] = it }
            val list = skuDetails.orEmpty()
            productDetailsQueryFinishBlockMap.values.forEach { it(list) }
        }

        override fun onPurchaseSuccess(purchaseInfo: PurchaseInfo) {
            purchaseResultBlockMap.values.forEach { it(null, purchaseInfo.purchase, purchaseInfo) }
        }

        override fun onPurchaseFailed(billingResult: BillingResult) {
            purchaseResultBlockMap.values.forEach { it(billingResult, null, null) }
        }

        override fun onQueryPurchasedResponse(purchases: MutableList<PurchaseInfo>?) {
            purchaseQueryFinishBlockMap.values.forEach { it(purchases) }
        }
    }

    /** Sets the products sold and starts the launch restore and the resume checks of pages. */
    fun init(application: Application, skus: List<SkuInfo>) {
        skuInfoList = skus
        mBillingClient.appendSkuList(skus)
        application.unregisterActivityLifecycleCallbacks(lifecycleCallback)
        application.registerActivityLifecycleCallbacks(lifecycleCallback)
    }

    fun key(activity: Activity): String = activity.javaClass.name + "@" + System.identityHashCode(activity)

    fun clearTargetContext(key: String) {
        productDetailsQueryFinishBlockMap.remove(key)
        purchaseQueryFinishBlockMap.remove(key)
        connectFinishBlockMap.remove(key)
        purchaseResultBlockMap.remove(key)
    }

    /** Runs block(true) once Billing is connected, block(false) when it cannot connect. */
    private fun connect(context: Context, key: String, block: (Boolean) -> Unit) {
        if (mBillingClient.isReady()) {
            block(true)
            return
        }
        connectFinishBlockMap[key] = block
        mBillingClient.startConnect(context, skuInfoList, callback)
    }

    /** Owned subscriptions (null when the query failed) go to block. */
    fun queryPurchasedSubsProduct(key: String, block: (MutableList<PurchaseInfo>?) -> Unit) {
        purchaseQueryFinishBlockMap[key] = block
        mBillingClient.syncPurchaseList()
    }

    /**
     * Restores the owned purchases that the billing server accepts. releaseLoading runs when the
     * restore ends; syncLoadingMsg when the owned purchases go to the server.
     */
    fun restore(
        activity: FragmentActivity,
        showLoading: Boolean,
        releaseLoading: () -> Unit,
        syncLoadingMsg: () -> Unit,
        restoreSuccess: ((List<PurchaseInfo>) -> Unit)? = null,
        noProductRestore: (() -> Unit)? = null,
        restoreFailed: (() -> Unit)? = null,
        openFrom: String = "launch",
        defaultLaunch: Boolean = true,
    ) {
        IapInfo.logger.info("开始恢复购买 showLoading:$showLoading")
        val success: (List<PurchaseInfo>) -> Unit = { releaseLoading(); restoreSuccess?.invoke(it) }
        val none: () -> Unit = { releaseLoading(); noProductRestore?.invoke() }
        val failed: () -> Unit = { releaseLoading(); restoreFailed?.invoke() }
        connect(activity, key(activity)) { connected ->
            if (connected) {
                if (showLoading) syncLoadingMsg()
                BillingManagerRestore1(activity, success, none, openFrom, defaultLaunch).invoke()
            } else {
                BillingManagerRestore2(defaultLaunch, activity, failed).invoke()
            }
        }
    }

    /** Product details for the page, from the cache or a new query. */
    fun queryProduct(activity: FragmentActivity, block: (List<ProductInfo>) -> Unit) {
        connect(activity, key(activity)) { connected ->
            if (connected) BillingManagerQueryProduct(activity, block).invoke() else block(emptyList())
        }
    }

    /**
     * Buys a product; a bought order is verified by the billing server before verifyFinish runs.
     * purchaseFailed gets the Play Billing response code of a flow that ended without a purchase.
     */
    fun purchase(
        activity: FragmentActivity,
        skuId: String,
        openFrom: String,
        dismissLoading: () -> Unit,
        verifyFinish: (PurchaseInfo) -> Unit,
        verifyFailed: (PurchaseInfo) -> Unit,
        purchaseFailed: ((Int) -> Unit)?,
    ) {
        val key = key(activity)
        IapInfo.sendEvent("IapPurchaseStep1", "productId", skuId)
        connect(activity, key) { connected ->
            if (!connected) {
                purchaseFailed?.invoke(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                dismissLoading()
                return@connect
            }
            purchaseResultBlockMap[key] =
                BillingManagerPurchaseResultBlockCallback(purchaseFailed, dismissLoading, openFrom, verifyFinish, skuId, verifyFailed)
            mBillingClient.launchPurchase(activity, skuId, null)
        }
    }

    /** Verifies a stored failed order again (see IapInfo.saveFailedOrder). */
    fun retryFailedOrder(
        orderId: String,
        openFrom: String,
        loadingDialog: Dialog?,
        verifyFinish: (PurchaseInfo) -> Unit,
        verifyFailed: () -> Unit,
    ) {
        com.android.library.common.billinglib.data.retryFailedOrder(
            orderId, openFrom, RetryFailedOrderDismissLoading(loadingDialog), verifyFinish, verifyFailed
        )
    }

    /** Asks the billing server to verify an owned order; a valid one is logged as a purchase. */
    suspend fun verifyPurchaseInfoByService(purchaseInfo: PurchaseInfo, openFrom: String): Boolean {
        val success = Ref.BooleanRef()
        success.element = CreditsGrantUtils.requestVerifyPurchaseOrder(purchaseInfo)
        logServiceVerification(success, purchaseInfo, openFrom)
        return success.element
    }

    fun onPurchaseVerified(purchaseInfo: PurchaseInfo) {
        mBillingClient.logPurchase(purchaseInfo, "resume")
        IapInfo.logger.info("恢复前台时订单校验成功 ${purchaseInfo.orderId}")
    }

    fun onPurchaseRejected(purchaseInfo: PurchaseInfo) {
        IapInfo.logger.info("恢复前台时订单校验失败 ${purchaseInfo.orderId}")
    }
}
