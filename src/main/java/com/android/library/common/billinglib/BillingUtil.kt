package com.android.library.common.billinglib

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import java.security.MessageDigest
import java.util.Currency

object BillingUtil {

    /** Currency symbol for an ISO 4217 code, e.g. "$" for USD; an unknown code is returned as is. */
    fun getSymbol(currencyCode: String?): String {
        if (currencyCode.isNullOrEmpty()) return ""
        return try {
            Currency.getInstance(currencyCode).symbol
        } catch (e: IllegalArgumentException) {
            currencyCode
        }
    }

    /** MD5 of the UTF-8 bytes as upper-case hex. */
    fun encryptMD5ToString(data: String): String =
        MessageDigest.getInstance("MD5").digest(data.toByteArray()).joinToString("") { "%02X".format(it) }

    fun isPurchased(purchase: Purchase?): Boolean = purchase?.purchaseState == Purchase.PurchaseState.PURCHASED

    /** Whether the product is listed as a one-time (inapp) product rather than a subscription. */
    fun isInappCmType(skuInfoList: List<SkuInfo>, productId: String): Boolean =
        skuInfoList.any { it.id == productId && it.type == BillingClient.ProductType.INAPP }
}
