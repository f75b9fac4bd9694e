package com.cydelor.ai.base

import com.cydelor.ai.aigc.AIGCResult
import com.cydelor.ai.photo.CancelResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The AI server's API. Every call carries the signing headers (userId, timeStamp, cp = package,
 * version, appKey, sign = MD5(key + timeStamp)); bodies are JSON.
 */
interface AiApiService {

    /** Uploads images as "files" parts; the answer lists their URLs in order. */
    @Multipart
    @POST("algo/v1/upload")
    suspend fun uploadImages(
        @Header("userId") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String,
        @Header("version") version: String,
        @Header("appKey") appKey: String,
        @Header("sign") sign: String,
        @Query("ifHttps") ifHttps: Boolean,
        @Part files: List<MultipartBody.Part>,
    ): Response<BaseModel.UploadImageResponse>

    @POST("algo/v1/aigc/single")
    suspend fun requestAigcSingle(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    @POST("algo/v1/aigc/multi")
    suspend fun requestAigcMulti(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    @POST("algo/v1/aigc/create")
    suspend fun requestAigc(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    @POST("algo/v1/aigc/customize")
    suspend fun requestAigcCustomize(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    @POST("algo/v1/aigc/result")
    suspend fun requestAigcResult(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    @POST("algo/v1/aigc/customize/result")
    suspend fun requestAiCustomizeResult(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    @POST("algo/v1/aigc/cancel")
    suspend fun cancelAigc(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>

    @POST("algo/v1/aigc/customize/cancel")
    suspend fun cancelAiCustomize(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>
}
