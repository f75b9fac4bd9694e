/*
 * Declares the Retrofit endpoints for fetching resource lists and category lists, resolving a
 * resource's download address and streaming a file from a full URL. Retrofit builds the
 * implementation, and each method returns a Call that does nothing until it is executed or
 * enqueued. getResources, getCategoryResources and downloadFile return the raw body for the caller
 * to parse or read, while downloadResource has its body parsed into BaseResponse<String>. The
 * category path starts with a slash, so Retrofit resolves it against the host root rather than
 * under the base URL's path.
 */
package com.calnonex.res.component.request

import com.cydelor.base.bean.BaseResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * @Desc retrofit请求接口
 */
interface ResourceApi {

    //资源相关请求
    @GET("common/{appName}/resource")
    fun getResources(
        @Path("appName") appName: String, @Query("version") version: String,
        @Query("cp") cp: String, @Query("platform") platform: String,
        @Query("country") country: String, @Query("ifCdn") ifCdn: Boolean,
        @Query("ifTran") ifTran: Int, @Query("packageLevel") packageLevel: Int,
        @Query("resTypeId") resTypeId: String, @Query("ifHttps") ifHttps: Boolean
    ): Call<ResponseBody>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    /**
     * Unlike the raw ResponseBody calls, this body is parsed into BaseResponse<String>. Here
     * resTypeId is an Int, while getResources takes a String.
     */
    @GET("common/{appName}/download/resource")
    fun downloadResource(
        @Path("appName") appName: String,
        @Query("cp") cp: String,
        @Query("platform") platform: String,
        @Query("resName") resName: String,
        @Query("resTypeId") resTypeId: Int,
        @Query("ifCdn") ifCdn: Boolean,
        @Query("packageLevel") packageLevel: Int,
        @Query("ifHttps") ifHttps: Boolean
    ): Call<BaseResponse<String>>

    /**
     * 获取资源信息
     * appName              app名称
     * version              app版本兼容
     * cp                   用户归属
     * platform             平台
     * ifCdn                是否cdn
     * ifTran               是否增加中译英
     */
    @GET("/common/category/{appName}/resource")
    fun getCategoryResources(
        @Path("appName") appName: String,
        @Query("version") version: String, @Query("cp") cp: String,
        @Query("platform") platform: String,
        @Query("ifCdn") ifCdn: Boolean,
        @Query("ifTran") ifTran: Int,
        @Query("packageLevel") packageLevel: Int,
        @Query("categoryType") categoryType: Int,
        @Query("ifHttps") ifHttps: Boolean
    ): Call<ResponseBody>
}
