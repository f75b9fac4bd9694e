/*
 * Converts the server's restore and verify-order responses into IapResult, always marking the user
 * as paying and replacing a missing expiry, product ID or purchase time with zero or empty.
 */
package com.android.library.common.billinglib.data

internal fun IapOrderRestoreResponse.toIapSyncUserInfoResponse(): IapResult =
    IapResult(
        isVip = vip,
        expireAt = expireTime ?: 0,
        isPayUser = true,
        productId = productId ?: "",
        purchaseTime = purchaseTime ?: 0L
    )

internal fun IapVerifyOrderResponse.toIapSyncUserInfoResponse(): IapResult =
    IapResult(
        isVip = vip,
        expireAt = expireTime ?: 0,
        isPayUser = true,
        productId = productId ?: "",
        purchaseTime = purchaseTime ?: 0L
    )
