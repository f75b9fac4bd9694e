/*
 * Declares the AI server's endpoints for Retrofit, which builds the implementation; AIGCClient
 * creates it once and keeps reusing it as apiService. Every method is a suspend call, so it must
 * run inside a coroutine. Because each returns Response, an HTTP error status arrives as a
 * Response whose isSuccessful is false, while a network or parsing failure is thrown instead. Most
 * paths pair a create call with a result call and often a cancel call, and each path reuses one
 * answer type across its calls. Apart from the multipart upload, the caller builds every body as a
 * RequestBody, so nothing here checks its JSON.
 */
package com.cydelor.ai.base

import com.cydelor.ai.aigc.AIGCResult
import com.cydelor.ai.babypredictV2.AIGCBabyPredictResult
import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.inpaint.AIGCMaskResult
import com.cydelor.ai.inpaintcleaner.InpaintCleanerResult
import com.cydelor.ai.liveportrait.LivePortraitResponse
import com.cydelor.ai.swapface.AIGCSwapFaceResult
import com.cydelor.ai.photo.CancelResponse
import com.cydelor.ai.photo.CreateModelResult
import com.cydelor.ai.photo.CreateModelResultList
import com.cydelor.ai.photo.CustomModelResponse
import com.cydelor.ai.photo.FaceKeyResultBean
import com.cydelor.ai.photo.FaceKeyTaskBean
import com.cydelor.ai.image2video.PictureDetectResponse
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

    /**
     * Single-image AIGC job. The answer is an AIGCResult: c is 200 when the job is accepted, and
     * when Data.async is true the job must be polled rather than read at once.
     */
    @POST("algo/v1/aigc/single")
    suspend fun requestAigcSingle(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    /**
     * Same headers and answer type as the single call but on the multi path, so one AIGCResult
     * parser serves both; what the body has to hold is up to the caller.
     */
    @POST("algo/v1/aigc/multi")
    suspend fun requestAigcMulti(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    /**
     * Creates a general AIGC job. Its AIGCResult gives jobId, and waitTime is the expected wait in
     * seconds, which a caller can use to space its polls.
     */
    @POST("algo/v1/aigc/create")
    suspend fun requestAigc(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    /**
     * Creates a custom-model job, whose body a caller can build from CustomizeParam (count,
     * imagePaths, action, width, height). Its results come back in Data.urlListObjects rather than
     * responseUrls.
     */
    @POST("algo/v1/aigc/customize")
    suspend fun requestAigcCustomize(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    /**
     * Polls an AIGC job. jobStatus is "success" or "fail" once the job has ended, and any other
     * value means it is still running, so the caller keeps polling until one of those two arrives.
     */
    @POST("algo/v1/aigc/result")
    suspend fun requestAigcResult(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    /**
     * The polling call for customize jobs, kept apart from the plain result path. A finished job
     * lists its outputs as UrlData, whose detect flag marks results saved under their own file
     * name.
     */
    @POST("algo/v1/aigc/customize/result")
    suspend fun requestAiCustomizeResult(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCResult>

    /**
     * Cancels an AIGC job. The answer is CancelResponse rather than AIGCResult, and AigcCallback
     * passes it on through onCancelResponse, or a thrown error through onCancelFailure.
     */
    @POST("algo/v1/aigc/cancel")
    suspend fun cancelAigc(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>

    /**
     * The cancel call for customize jobs; it answers with the same CancelResponse type as the
     * plain cancel.
     */
    @POST("algo/v1/aigc/customize/cancel")
    suspend fun cancelAiCustomize(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>

    /**
     * Starts a live-portrait video job. Its answer type, LivePortraitResponse, is shared with the
     * matching result call below.
     */
    @POST("algo/v1/video/liveportrait/create")
    suspend fun requestLivePortrait(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<LivePortraitResponse>

    /**
     * Polls a live-portrait job and parses the answer as the same LivePortraitResponse its create
     * call returns.
     */
    @POST("algo/v1/video/liveportrait/result")
    suspend fun requestLivePortraitResult(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<LivePortraitResponse>

    /**
     * Face-swap request, answered as AIGCSwapFaceResult. No result or cancel call on this path is
     * declared here.
     */
    @POST("algo/v1/aigc/swapface")
    suspend fun requestSwapFace(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCSwapFaceResult>

    /**
     * Starts a baby prediction; BabyPredictCallback receives this answer through onRequestSuccess,
     * or a failure through onRequestFailure.
     */
    @POST("algo/v1/aigc/babypredict/create")
    suspend fun requestBabyPredict(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCBabyPredictResult>

    /**
     * Polls a baby prediction; its answer goes to BabyPredictCallback.onResultResponse and uses
     * the same AIGCBabyPredictResult type as the create call.
     */
    @POST("algo/v1/aigc/babypredict/result")
    suspend fun getBabyPredictResult(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCBabyPredictResult>

    /**
     * Asks for an inpaint mask; the answer is parsed as AIGCMaskResult.
     */
    @POST("algo/v1/inpaint/mask")
    suspend fun requestInpaint(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<AIGCMaskResult>

    /**
     * Inpaint cleaner request. It has its own answer type, InpaintCleanerResult, separate from the
     * mask call above.
     */
    @POST("algo/v1/inpaint/cleaner")
    suspend fun requestInpaintCleaner(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<InpaintCleanerResult>

    // The image-to-video calls (Image2VideoServer): create, query ("result") and cancel of video jobs.

    @POST("algo/v1/video/picture-detect/create")
    suspend fun createPictureDetectTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * One of two text-to-video create paths. Both answer with Image2VideoResponse and share the
     * query and cancel calls below.
     */
    @POST("algo/v1/video/text2video/vidu/create")
    suspend fun createText2VideoVidu(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * The unified text-to-video create call. It uses the same Image2VideoResponse answer as the
     * other create path, so one query call serves jobs from either.
     */
    @POST("algo/v1/video/text2video/unified/create")
    suspend fun createText2VideoUnified(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Queries a text-to-video job made by either create path above.
     */
    @POST("algo/v1/video/text2video/result")
    suspend fun queryText2Video(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Cancels a text-to-video job and answers with CancelResponse, not Image2VideoResponse, so its
     * answer needs its own parsing.
     */
    @POST("algo/v1/video/text2video/cancel")
    suspend fun cancelText2VideoTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>

    /**
     * One of two HD video create paths; both answer with Image2VideoResponse and share the hd
     * result and cancel calls.
     */
    @POST("algo/v1/video/hd/create")
    suspend fun createVideoHd(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * The second HD create path, under its own path segment; its jobs go through the same hd
     * result call.
     */
    @POST("algo/v1/video/hd/vidu/create")
    suspend fun createVideoHdTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Polls an HD video job and parses the answer with the same Image2VideoResponse type as its
     * create calls.
     */
    @POST("algo/v1/video/hd/result")
    suspend fun queryVideoHd(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Cancels an HD video job; the answer is a CancelResponse.
     */
    @POST("algo/v1/video/hd/cancel")
    suspend fun cancelVideoHdTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>

    /**
     * Creates a video job on its own path. No result call for that path is declared here; its
     * answer is still an Image2VideoResponse.
     */
    @POST("algo/v1/video/veo/create")
    suspend fun createGoogleVeoVideoTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * First version of the AI-photo video create call. The v2 and v3 calls below share its
     * requestAiPhotoResult poll and cancelAiPhoto.
     */
    @POST("algo/v1/video/aiphoto/create")
    suspend fun createAiPhotoTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Version 2 of the AI-photo video create call. It has the same headers, query and answer type
     * as the first, so only the path differs.
     */
    @POST("algo/v1/video/aiphoto/v2/create")
    suspend fun createImage2VideoV2(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Version 3 of the AI-photo video create call, again with the same signature and answer type.
     */
    @POST("algo/v1/video/aiphoto/v3/create")
    suspend fun createImage2VideoV3(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Polls an AI-photo video job made by any of the three create versions.
     */
    @POST("algo/v1/video/aiphoto/result")
    suspend fun requestAiPhotoResult(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Creates a sequence video job; the v2 path below takes the same inputs at the signature
     * level.
     */
    @POST("algo/v1/video/sequence/create")
    suspend fun requestSequenceVideo(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * The v2 sequence video create call, with an identical signature and answer type.
     */
    @POST("algo/v1/video/sequence/v2/create")
    suspend fun requestSequenceVideoNew(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Unlike almost every other call here, this one has no ifHttps query parameter, so the request
     * carries only the headers and the body.
     */
    @POST("algo/v1/video/unified/create")
    suspend fun requestUnifiedVideo(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Creates a video job on the ltx path; queryAiVideoLtxTask polls it.
     */
    @POST("algo/v1/video/ltx/create")
    suspend fun requestLtxVideo(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Polls an ltx video job and returns the same Image2VideoResponse type as its create call.
     */
    @POST("algo/v1/video/ltx/result")
    suspend fun queryAiVideoLtxTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Creates a video job on the gx path; queryGXAiVideo and cancelGXAiVideoTask follow it.
     */
    @POST("algo/v1/video/gx/create")
    suspend fun createGXAiVideoTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Polls a gx video job.
     */
    @POST("algo/v1/video/gx/result")
    suspend fun queryGXAiVideo(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<Image2VideoResponse>

    /**
     * Cancels a gx video job and answers with a CancelResponse.
     */
    @POST("algo/v1/video/gx/cancel")
    suspend fun cancelGXAiVideoTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>

    /**
     * Cancels an AI-photo video job. Retrofit takes the header and query keys from the
     * annotations, not from the Kotlin parameter names, so this sends the same keys as every other
     * call.
     */
    @POST("algo/v1/video/aiphoto/cancel")
    suspend fun cancelAiPhoto(
        @Header("userId") userId: String, @Header("timeStamp") timestamp: String,
        @Header("cp") pkgName: String, @Header("version") vcode: String, @Header("appKey") attachDetail: String,
        @Header("sign") signature: String, @Query("ifHttps") json: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>

    /**
     * The one call without a body. It returns every pose sequence id in an Image2VideoResponse, so
     * only the signing headers and ifHttps are sent.
     */
    @POST("algo/v1/video/pose-sequence/list")
    suspend fun getAllPoseSequenceId(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean,
    ): Response<Image2VideoResponse>

    // The AI photo calls (photo/AiPhotoServer): face keys, face info, custom and photo models.

    @POST("algo/v1/aiphoto/facekey/create")
    suspend fun requestFaceKeyTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<FaceKeyTaskBean>

    /**
     * Polls a face-key job started by requestFaceKeyTask and answers with FaceKeyResultBean, a
     * different type from the task's FaceKeyTaskBean.
     */
    @POST("algo/v1/aiphoto/facekey/result")
    suspend fun requestFaceKeyResult(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<FaceKeyResultBean>

    /**
     * Reads face info synchronously: there is no create or result pair, and the answer shares
     * PictureDetectResponse with the picture-detect poll.
     */
    @POST("algo/v1/aiphoto/faceinfo")
    suspend fun getFaceInfo(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<PictureDetectResponse>

    /**
     * Creates a custom model; its answer type, CustomModelResponse, is shared with the query call.
     */
    @POST("algo/v1/aiphoto/custom/create")
    suspend fun createCustomModel(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CustomModelResponse>

    /**
     * Queries custom models with the same CustomModelResponse type that creation returns.
     */
    @POST("algo/v1/aiphoto/custom/result")
    suspend fun queryCustomModels(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CustomModelResponse>

    /**
     * Cancels a custom-model job and answers with a CancelResponse.
     */
    @POST("algo/v1/aiphoto/custom/cancel")
    suspend fun cancelCustomModel(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CancelResponse>

    /**
     * Creates an AI-photo model and answers with a single CreateModelResult.
     */
    @POST("algo/v1/aiphoto/model/create")
    suspend fun createAiPhotoModel(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CreateModelResult>

    /**
     * Queries AI-photo models; unlike creation, the answer is parsed as CreateModelResultList.
     */
    @POST("algo/v1/aiphoto/model/result")
    suspend fun queryAiPhotoModels(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<CreateModelResultList>

    /**
     * Polls a picture-detect job. Its create call answers with Image2VideoResponse, but this poll
     * answers with PictureDetectResponse, the same type getFaceInfo returns.
     */
    @POST("algo/v1/video/picture-detect/result")
    suspend fun queryPictureDetectTask(
        @Header("userId") userId: String, @Header("timeStamp") timeStamp: String,
        @Header("cp") cp: String, @Header("version") version: String, @Header("appKey") appKey: String,
        @Header("sign") sign: String, @Query("ifHttps") ifHttps: Boolean, @Body body: RequestBody,
    ): Response<PictureDetectResponse>
}
