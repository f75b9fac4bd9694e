/*
 * The two ends of a failed-order retry, on the main thread: a verified order is logged and handed to
 * verifyFinish, a rejected one reports verifyFailed; both dismiss the loading indicator.
 */
package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.PurchaseInfo

internal fun retryVerifiedSuccess(
    purchaseInfo: PurchaseInfo,
    openFrom: String,
    dismissLoading: () -> Unit,
    verifyFinish: (purchaseInfo: PurchaseInfo) -> Unit,
) {
    BillingManagerRetryFailedOrder1_1_1_1(purchaseInfo, openFrom, dismissLoading, verifyFinish).execute()
}

internal fun retryVerifyFailed(verifyFailed: () -> Unit, dismissLoading: () -> Unit) {
    BillingManagerRetryFailedOrder1_1_1_2(verifyFailed, dismissLoading).execute()
}
