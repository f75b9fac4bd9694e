/*
 * Retrofit service that uploads several images in one multipart POST, with each signing value sent
 * as its own header and ifHttps as a query parameter. As a suspend function returning Response, it
 * leaves the HTTP status check and the body to the caller.
 */
package com.cydelor.ai.base

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ImageUploadApi {

    /**批量上传图片*/
    @Multipart
    @POST("/algo/v1/aiGenerate-aigc/multipleUpload")
    suspend fun prepareCefModelUpload(
        @Header("cp") cp: String,
        @Header("version") version: String,
        @Header("platform") platform: String,
        @Header("sign") sign: String,
        @Header("timeStamp") timeStamp: String,
        @Header("userId") userId: String,
        @Query("ifHttps") ifHttps: Boolean,
        @Part files: List<MultipartBody.Part>
    ): Response<BaseModel.UploadImageResponse>
}
