/*
 * Declares the Retrofit endpoints of the billing backend: upgrade configuration, order
 * verification, user sync, order restore, completion and purchase-failure reports. Every call
 * takes a shared map of default query parameters plus either query values or a request body. Each
 * returns an unexecuted Call that wraps a NetWorkResult, so the caller chooses whether to execute
 * it synchronously or enqueue it.
 */
package com.android.library.common.billinglib.data

import com.ufoto.trafficsource.net.NetWorkResult

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The paths start with a slash, so Retrofit resolves them against the host root of the base URL
 * and drops any path segment the base URL carries.
 */
internal interface BillingService {

    /**
     * 升级配置文件
     */
    @GET("/billing/property/getUpgradeInfo")
    fun receiveIapGradeStrategy(
        @QueryMap defaultMap: MutableMap<String, String>,
        @Query("flag") productId: Int,
        @Query("uid") uid: String,
    ): Call<NetWorkResult<IapGradeStrategy>>


    /**
     * 验证订单
     */
    @POST("/billing/property/issuePrivilegeV2")
    fun verifyPurchaseOrder(
        @QueryMap defaultMap: MutableMap<String, String>,
        @Body params: RequestBody,
    ): Call<NetWorkResult<IapVerifyOrderResponse>>

    /**
     * 用户信息同步
     */
    @POST("/billing/property/userReport")
    fun syncUserInfo(
        @QueryMap defaultMap: MutableMap<String, String>,
        @Body params: RequestBody,
    ): Call<NetWorkResult<IapResult>>

    /**
     * 恢复订单
     */
    @POST("/billing/property/restore")
    fun restoreOrder(
        @QueryMap defaultMap: MutableMap<String, String>,
        @Body params: RequestBody,
    ): Call<NetWorkResult<IapOrderRestoreResponse>>

    /**
     * 上报支付订单完成接口
     */
    @POST("/billing/property/complete")
    fun orderComplete(
        @QueryMap defaultMap: MutableMap<String, String>,
        @Body params: RequestBody,
    ): Call<NetWorkResult<IapOrderCompleteResponse?>>

    /**
     * 上报 支付失败 订单信息
     */
    @POST("/billing/property/purchaseFailReport")
    fun requestPurchaseFailReport(
        @QueryMap defaultMap: MutableMap<String, String>,
        @Body params: RequestBody,
    ): Call<NetWorkResult<Boolean>>
}
