/*
 * Sends the recovered purchase to the server for verification, then switches to the main thread
 * and passes the outcome to retryVerifiedSuccess or retryVerifyFailed, along with the
 * loading-dismiss and result callbacks.
 */
package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.PurchaseInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 校验订单并处理结果
 */
internal suspend fun retryVerifiedOrder(
    purchaseInfo: PurchaseInfo,
    openFrom: String,
    dismissLoading: () -> Unit,
    verifyFinish: (purchaseInfo: PurchaseInfo) -> Unit,
    verifyFailed: () -> Unit,
) {
    // This runs on the caller's dispatcher, and RetryFailedOrderResultCallback launches it on IO,
    // so the network call stays off the main thread.
    val verifyResult = CreditsGrantUtils.requestVerifyPurchaseOrder(purchaseInfo)

    if (verifyResult) {
        withContext(Dispatchers.Main) {
            retryVerifiedSuccess(
                purchaseInfo,
                openFrom,
                dismissLoading,
                verifyFinish
            )
        }
    } else {
        withContext(Dispatchers.Main) {
            retryVerifyFailed(verifyFailed, dismissLoading)
        }
    }
}
