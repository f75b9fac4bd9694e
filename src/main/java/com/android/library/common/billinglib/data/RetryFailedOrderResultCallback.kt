/*
 * Receives the result of a failed-order lookup and starts the next step in a global coroutine. A
 * found purchase is verified again on the IO dispatcher, while a missing one fires the failure and
 * dismiss callbacks.
 */
package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.PurchaseInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 失败订单查询结果回调
 */
internal class RetryFailedOrderResultCallback(
    val openFrom: String,
    val dismissLoading: () -> Unit,
    val verifyFinish: (purchaseInfo: PurchaseInfo) -> Unit,
    val verifyFailed: () -> Unit,
) : (PurchaseInfo?) -> Unit {

    override fun invoke(purchaseInfo: PurchaseInfo?) {
        purchaseInfo?.let {
            GlobalScope.launch(Dispatchers.IO) {
                retryVerifiedOrder(
                    purchaseInfo = it,
                    openFrom = openFrom,
                    dismissLoading = dismissLoading,
                    verifyFinish = verifyFinish,
                    verifyFailed = verifyFailed
                )
            }
        } ?: run {
            // This path uses Main because it calls the UI callbacks directly, while
            // retryVerifiedOrder switches to Main by itself after its network call.
            GlobalScope.launch(Dispatchers.Main) {
                retryNullInfoFailure(
                    verifyFailed,
                    dismissLoading
                )
            }
        }
    }
}
