package com.android.library.common.billinglib.data

/** Server answer to an order verification (/billing/property/issuePrivilegeV2). */
data class IapVerifyOrderResponse(
    val validOrder: Boolean = false,
    val vip: Boolean = false,
    val expireTime: Long? = null,
    val productId: String? = null,
    val purchaseTime: Long? = null,
)
