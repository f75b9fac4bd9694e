package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.IapInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.android.library.common.billinglib.gson.GsonUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Calls the billing server (/billing/property/... at IapInfo.getHost()) synchronously: callers run
 * on a background dispatcher. Every call carries IapInfo.defaultRequestParams.
 */
internal class BillingServerManager private constructor() {

    private val service: BillingService by lazy {
        val client = OkHttpClient.Builder().apply {
            IapInfo.dioInfo.interceptors?.forEach { addInterceptor(it) }
        }.build()
        Retrofit.Builder()
            .baseUrl(IapInfo.getHost().trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BillingService::class.java)
    }

    private fun defaultMap(): MutableMap<String, String> =
        IapInfo.defaultRequestParams.mapValues { it.value.toString() }.toMutableMap()

    private fun jsonBody(params: Map<String, Any?>): RequestBody =
        GsonUtil.toJsonString(params).toRequestBody("application/json; charset=utf-8".toMediaType())

    /**
     * The server's verdict on a bought order (null when there was no usable answer) and the text
     * of its reply, for error events.
     */
    fun requestVerifyPurchaseOrder(purchaseInfo: PurchaseInfo): Pair<IapVerifyOrderResponse?, String?> {
        val body = jsonBody(
            mapOf(
                "orderId" to purchaseInfo.orderId,
                "productId" to purchaseInfo.productId,
                "purchaseToken" to purchaseInfo.purchase?.purchaseToken,
                "packageName" to IapInfo.packageName,
                "uid" to IapInfo.userId,
            )
        )
        val response = service.verifyPurchaseOrder(defaultMap(), body).execute()
        val result = response.body()
        val data = if (response.isSuccessful && result?.isSuccess() == true) result.data else null
        return data to (result?.message ?: response.message())
    }

    /** Reports the order as granted; true when the server took the report. */
    fun requestCompleteOrder(orderId: String): Boolean {
        val body = jsonBody(mapOf("orderId" to orderId, "uid" to IapInfo.userId))
        val response = service.orderComplete(defaultMap(), body).execute()
        return response.isSuccessful && response.body()?.isSuccess() == true
    }

    companion object {
        private val manager by lazy { BillingServerManager() }

        fun getInstance(): BillingServerManager = manager
    }
}
