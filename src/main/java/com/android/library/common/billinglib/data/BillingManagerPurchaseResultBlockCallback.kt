/*
 * Handles the outcome of one purchase flow for a single SKU. A purchased order is added to
 * BillingManager.cachedPurchaseInfoList, unless it is already there, so that resumes can re-verify
 * it. It is then verified on an IO coroutine and removed from the cache. On the main thread it is
 * either logged through logPurchase and passed to verifyFinish, or passed to verifyFailed. Every
 * path sends an IapPurchaseStep3 event keyed by skuId and calls dismissLoading once.
 */
package com.android.library.common.billinglib.data

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.BillingUtil
import com.android.library.common.billinglib.IapInfo
import com.android.library.common.billinglib.PurchaseInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Instances are used as a function value taking the billing result, the raw purchase and the
 * parsed purchase info; openFrom is only forwarded to logPurchase.
 */
internal class BillingManagerPurchaseResultBlockCallback(
    private val purchaseFailed: ((Int) -> Unit)?,
    private val dismissLoading: () -> Unit,
    private val openFrom: String,
    private val verifyFinish: (PurchaseInfo) -> Unit,
    private val skuId: String,
    private val verifyFailed: ((PurchaseInfo) -> Unit)
) : (BillingResult?, Purchase?, PurchaseInfo?) -> Unit {
    override fun invoke(billingResult: BillingResult?, purchase: Purchase?, purchaseInfo: PurchaseInfo?) {

        // Only a non-null purchaseInfo whose purchase passes BillingUtil.isPurchased goes to
        // verification; everything else, including a null purchaseInfo, takes the failure branch.
        if (purchaseInfo != null && BillingUtil.isPurchased(purchaseInfo.purchase)) {
            // The contains check keeps the cache free of duplicates when the same order is
            // reported more than once.
            if (!BillingManager.cachedPurchaseInfoList.contains(purchaseInfo)) {
                BillingManager.cachedPurchaseInfoList.add(purchaseInfo)
            }
            GlobalScope.launch(Dispatchers.IO) {
                val verifyResult = CreditsGrantUtils.requestVerifyPurchaseOrder(purchaseInfo)
                // The order is removed right after the request regardless of the result, so the
                // cache holds only orders still awaiting an answer.
                BillingManager.cachedPurchaseInfoList.remove(purchaseInfo)

                if (verifyResult) {
                    withContext(Dispatchers.Main) {
                        BillingManager.mBillingClient.logPurchase(
                            purchaseInfo,
                            openFrom
                        )
                        // On success, loading is dismissed before verifyFinish runs; on failure,
                        // verifyFailed runs first and loading is dismissed afterwards.
                        dismissLoading.invoke()
                        IapInfo.sendEvent(
                            "IapPurchaseStep3", mapOf(
                                "productId" to skuId,
                                "time" to System.currentTimeMillis().toString(),
                                "verifyFinish" to "verifyFinish"
                            )
                        )
                        verifyFinish.invoke(purchaseInfo)
                        IapInfo.logger.info("结束购买商品 ${purchaseInfo.productId}")
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        IapInfo.sendEvent(
                            "IapPurchaseStep3", mapOf(
                                "productId" to skuId,
                                "time" to System.currentTimeMillis().toString(),
                                "verifyFailed" to "verifyFailed"
                            )
                        )
                        verifyFailed.invoke(purchaseInfo)
                        dismissLoading.invoke()
                        IapInfo.logger.info("结束购买商品 ${purchaseInfo.productId}")
                    }
                }
            }
        } else {
            val msg = when {
                // Response code 1 is labelled USER_CANCELED and is tested before the null check,
                // so a cancel with no purchaseInfo is still reported as USER_CANCELED.
                billingResult != null && billingResult.responseCode == 1 -> {
                    "USER_CANCELED"
                }
                purchaseInfo == null -> {
                    "purchaseInfo is null"
                }
                else -> {
                    "purchaseState is isPurchased false"
                }
            }
            IapInfo.sendEvent(
                "IapPurchaseStep3", mapOf(
                    "productId" to skuId,
                    "time" to System.currentTimeMillis().toString(),
                    "purchaseFailed" to msg
                )
            )

            // A null billingResult reports -100. purchaseFailed may be null, but dismissLoading
            // runs in every case.
            purchaseFailed?.invoke(billingResult?.responseCode ?: -100)
            dismissLoading.invoke()
        }
    }
}
