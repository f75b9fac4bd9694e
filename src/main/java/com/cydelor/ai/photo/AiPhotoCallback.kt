/*
 * Declares the answers that the photo server's requests report back through, each request having
 * one handler for a returned call and one for a thrown failure. The getCallback extension casts
 * the server's callback field to this interface, so that field must hold an AiPhotoCallback or
 * null, or the cast throws. Handlers ending in Success still get the raw Retrofit Response, so the
 * HTTP status and the body's own code must be checked before the body is trusted.
 */
package com.cydelor.ai.photo

import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.image2video.PictureDetectResponse
import retrofit2.Response

/**
 * Answers of AiPhotoServer to its task: the uploads, and each request's response (the call
 * returned) or failure (it threw).
 */
interface AiPhotoCallback : AiFaceServer.UploadCallback {
    /**
     * The body's d is the job id and c is 200 when the job was accepted.
     */
    fun onFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?)
    fun onFaceKeyTaskFailure(throwable: Throwable?)
    /**
     * The job's state arrives in d.status and the pictures it refused in d.errPic.
     */
    fun onFaceKeyResultResponse(response: Response<FaceKeyResultBean>?)
    fun onFaceKeyResultFailure(throwable: Throwable?)
    /**
     * Takes the same PictureDetectResponse type as onPictureDetectResponse, so one parser can
     * serve both.
     */
    fun onGetFaceInfoSuccess(response: Response<PictureDetectResponse>?)
    fun onGetFaceInfoFailure(throwable: Throwable?)
    /**
     * Creating and listing custom models share the CustomModelResponse body.
     */
    fun onCreateCustomModelSuccess(response: Response<CustomModelResponse>?)
    fun onCreateCustomModelFailure(throwable: Throwable?)
    fun onCustomModelsResponse(response: Response<CustomModelResponse>?)
    fun onCustomModelsFailure(throwable: Throwable?)
    fun onCancelCustomModelSuccess(response: Response<CancelResponse>?)
    fun onCancelCustomModelFailure(throwable: Throwable?)
    fun onCreateAiPhotoModelSuccess(response: Response<CreateModelResult>?)
    fun onCreateAiPhotoModelFailure(throwable: Throwable?)
    fun onQueryAiPhotoModelsSuccess(response: Response<CreateModelResultList>?)
    fun onQueryAiPhotoModelsFailure(throwable: Throwable?)
    /**
     * Creating a photo task, polling it and creating a detect task all answer with
     * Image2VideoResponse, while the detect result itself is a PictureDetectResponse.
     */
    fun onCreateAiPhotoTaskSuccess(response: Response<Image2VideoResponse>?)
    fun onCreateAiPhotoTaskFailure(throwable: Throwable?)
    fun onAiPhotoResultResponse(response: Response<Image2VideoResponse>?)
    fun onAiPhotoResultFailure(throwable: Throwable?)
    fun onCreatePictureDetectTaskSuccess(response: Response<Image2VideoResponse>?)
    fun onCreatePictureDetectTaskFailure(throwable: Throwable?)
    fun onPictureDetectResponse(response: Response<PictureDetectResponse>?)
    fun onPictureDetectFailure(throwable: Throwable?)
}

/** The server's task, as the request helpers report to it. */
internal fun AiPhotoServer.getCallback(): AiPhotoCallback? = callback as AiPhotoCallback?
