/*
 * Ends server verification of a consumable order: a successful result is logged as a purchase, and
 * either outcome is written to the library logger.
 */
package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.IapInfo
import com.android.library.common.billinglib.PurchaseInfo

import kotlin.jvm.internal.Ref

internal fun logServiceVerification(
    success: Ref.BooleanRef,
    purchaseInfo: PurchaseInfo,
    from: String
) {
    if (success.element) {
        BillingManager.mBillingClient.logPurchase(purchaseInfo, from)
    }
    IapInfo.logger.info("结束服务器消耗类商品订单校验：${if (success.element) "成功" else "失败"} ${purchaseInfo.productId}")
}
