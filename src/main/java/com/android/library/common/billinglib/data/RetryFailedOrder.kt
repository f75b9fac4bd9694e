/*
 * Looks up the stored purchase for a failed order ID and passes the result to
 * RetryFailedOrderResultCallback, which verifies it again or reports failure.
 */
package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.IapInfo
import com.android.library.common.billinglib.PurchaseInfo

/**
 * 查询 失败订单
 */
internal fun retryFailedOrder(
    orderId: String,
    openFrom: String,
    dismissLoading: () -> Unit,
    verifyFinish: (purchaseInfo: PurchaseInfo) -> Unit,
    verifyFailed: () -> Unit,
) {
    val retryCallback = RetryFailedOrderResultCallback(openFrom, dismissLoading, verifyFinish, verifyFailed)
    IapInfo.getFailedOrderPurchaseInfo(orderId, retryCallback)
}
