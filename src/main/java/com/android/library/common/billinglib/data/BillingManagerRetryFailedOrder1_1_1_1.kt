/*
 * Completes a successful order verification by logging the purchase through
 * BillingManager.mBillingClient, hiding the loading indicator, then passing the purchase to
 * verifyFinish.
 */
package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.PurchaseInfo

internal class BillingManagerRetryFailedOrder1_1_1_1(
    private val purchaseInfo: PurchaseInfo,
    private val openFrom: String,
    private val dismissLoading: () -> Unit,
    private val verifyFinish: (PurchaseInfo) -> Unit
) {
    fun execute() {
        with(BillingManager.mBillingClient) {
            logPurchase(purchaseInfo, openFrom)
        }
        dismissLoading()
        verifyFinish(purchaseInfo)
    }
}
