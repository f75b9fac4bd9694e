package com.android.library.common.billinglib.data

/** Server answer to an order restore (/billing/property/restore). */
data class IapOrderRestoreResponse(
    val vip: Boolean = false,
    val expireTime: Long? = null,
    val productId: String? = null,
    val purchaseTime: Long? = null,
)
