/*
 * Describes the face driven and face fusion HTTP calls for Retrofit, each returning a Call that
 * sends nothing until it is executed or enqueued. The paths are relative, so they resolve against
 * the base URL of the Retrofit instance that builds this interface. Each group has an upload, a
 * create, a result poll and a cancel, and face fusion adds a photo swap. Both create calls answer
 * with FaceDrivenResponse and both polls with FaceDrivenResult, so one job flow can parse either
 * group's answers.
 */
package com.cydelor.ai.tencent

import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.facefusion.FaceSwapResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The face driven service's API (FaceDrivenServer's calls): each call carries the app's package
 * and the platform (1) as headers; the upload is multipart, the job calls are forms. The face
 * fusion calls (FaceFusionServer's) upload several images, and their jobs are JSON bodies.
 */
interface FaceDrivenApi {

    /**
     * Sends the file part together with its md5 as a second named part of the same multipart body.
     */
    @Multipart
    @POST("algo/v1/facedriven/upload")
    fun uploadFaceImage(
        @Header("cp") cp: String, @Header("platform") platform: Int,
        @Part file: MultipartBody.Part, @Part("md5") fileMd5: String,
    ): Call<UploadImageResponse>

    /**
     * Form fields are sent as text, so index goes as its decimal digits and flag as "true" or
     * "false".
     */
    @FormUrlEncoded
    @POST("algo/v1/facedriven/create")
    fun requestFaceDriven(
        @Header("cp") cp: String, @Header("platform") platform: Int,
        @Field("projectId") projectId: String, @Field("modelId") modelId: String,
        @Field("templateId") templateId: String, @Field("imgUrl") imgUrl: String,
        @Field("index") index: Int, @Field("flag") flag: Boolean,
    ): Call<FaceDrivenResponse>

    /**
     * Each poll names only the job, by jobId.
     */
    @FormUrlEncoded
    @POST("algo/v1/facedriven/result")
    fun requestFaceDrivenResult(
        @Header("cp") cp: String, @Header("platform") platform: Int, @Field("jobId") jobId: String,
    ): Call<FaceDrivenResult>

    /**
     * Besides jobId, the cancel repeats the modelId and projectId fields of the create form.
     */
    @FormUrlEncoded
    @POST("algo/v1/facedriven/cancel")
    fun cancelFaceDriven(
        @Header("cp") cp: String, @Header("platform") platform: Int, @Field("jobId") jobId: String,
        @Field("modelId") modelId: String, @Field("projectId") projectId: String,
    ): Call<CancelResponse>

    /**
     * Sends every image in one multipart request, and answers with BaseModel.UploadImageResponse,
     * not this package's UploadImageResponse.
     */
    @Multipart
    @POST("algo/v1/facefusion/upload")
    fun uploadImages(
        @Header("cp") cp: String, @Header("platform") platform: Int, @Part files: List<MultipartBody.Part>,
    ): Call<BaseModel.UploadImageResponse>

    /**
     * The body goes out as built, with no form encoding, so the caller's RequestBody must carry
     * the JSON and its media type.
     */
    @POST("algo/v1/facefusion/create")
    fun requestFaceFusion(
        @Header("cp") cp: String, @Header("platform") platform: Int, @Body body: RequestBody,
    ): Call<FaceDrivenResponse>

    /**
     * Also takes a prebuilt body but answers with FaceSwapResponse rather than a job answer.
     */
    @POST("algo/v1/facefusion/photoswap")
    fun requestFaceSwap(
        @Header("cp") cp: String, @Header("platform") platform: Int, @Body body: RequestBody,
    ): Call<FaceSwapResponse>

    /**
     * Answers with the same FaceDrivenResult shape as the face driven poll.
     */
    @FormUrlEncoded
    @POST("algo/v1/facefusion/result")
    fun requestFaceFusionResult(
        @Header("cp") cp: String, @Header("platform") platform: Int, @Field("jobId") jobId: String,
    ): Call<FaceDrivenResult>

    /**
     * Takes the same three fields as the face driven cancel.
     */
    @FormUrlEncoded
    @POST("algo/v1/facefusion/cancel")
    fun cancelFaceFusion(
        @Header("cp") cp: String, @Header("platform") platform: Int, @Field("jobId") jobId: String,
        @Field("modelId") modelId: String, @Field("projectId") projectId: String,
    ): Call<CancelResponse>
}
