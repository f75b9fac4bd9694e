/*
 * Defines two event-name constants, Gson-based conversion between PurchaseInfo and JSON, and an
 * MD5 string helper.
 */
package com.android.library.common.billinglib

import com.android.library.common.billinglib.gson.GsonUtil

/**
 * 支付价格不一致
 */
@JvmField
val IAP_PRICE_ERROR = "IAP_price_error"

/**
 *  无网情况下 无法订阅
 */
@JvmField
val IAP_NO_INTERNET = "IAP_no_Internet"

fun PurchaseInfo.toJsonString() = GsonUtil.toJsonString(this)

/**
 * IapInfo uses this to decode each stored failed-order entry.
 */
fun String.toPurchaseInfo(): PurchaseInfo? {
    return GsonUtil.parseObject(this, PurchaseInfo::class.java)
}

fun String.md5Convert(): String {
    var value = BillingUtil.encryptMD5ToString(this)
    return value
}
