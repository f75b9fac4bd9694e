package com.android.library.common.billinglib.data

import com.google.gson.annotations.SerializedName

/**
 * The user's VIP state as the billing server grants it and IapInfo stores it. Stored JSON names it
 * "vip" and "hasVipRecord" (older records: isVip and isUserServerMode, see LocalVipStateData).
 */
data class IapResult(
    @SerializedName("vip") val isVip: Boolean = false,
    val hasVipRecord: Boolean = false,
    val expireAt: Long = 0,
    val isPayUser: Boolean = false,
    val productId: String = "",
    val purchaseTime: Long = 0,
)
