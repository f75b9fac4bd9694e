/*
 * Declares the answers that this package's photo server reports back through: one pair per
 * request, a Response when the call returned and a Throwable when it threw. Unlike the older photo
 * interface, every answer handler ends in Response, and it reuses that package's model and
 * face-key beans rather than defining its own.
 */
package com.cydelor.ai.photov2

import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.image2video.PictureDetectResponse
import com.cydelor.ai.photo.CreateModelResult
import com.cydelor.ai.photo.CreateModelResultList
import com.cydelor.ai.photo.FaceKeyResultBean
import com.cydelor.ai.photo.FaceKeyTaskBean
import retrofit2.Response

/**
 * Answers of this package's AiPhotoServer to its task: the uploads, and each request's response
 * (the call returned) or failure (it threw).
 */
interface AiPhotoCallback : AiFaceServer.UploadCallback {
    /**
     * Creating a photo task and creating a detect task both answer with Image2VideoResponse, the
     * same type the task query at onQueryAiPhotoTaskResponse gets.
     */
    fun onCreateAiPhotoTaskResponse(response: Response<Image2VideoResponse>?)
    fun onCreateAiPhotoTaskFailure(throwable: Throwable?)
    fun onCreateAiPhotoModelResponse(response: Response<CreateModelResult>?)
    fun onCreateAiPhotoModelFailure(throwable: Throwable?)
    fun onCreatePictureDetectTaskResponse(response: Response<Image2VideoResponse>?)
    fun onCreatePictureDetectTaskFailure(throwable: Throwable?)
    fun onQueryAiPhotoTaskResponse(response: Response<Image2VideoResponse>?)
    fun onQueryAiPhotoTaskFailure(throwable: Throwable?)
    fun onQueryAiPhotoModelsResponse(response: Response<CreateModelResultList>?)
    fun onQueryAiPhotoModelsFailure(throwable: Throwable?)
    /**
     * The detect query and the face-info lookup both carry a PictureDetectResponse.
     */
    fun onQueryPictureDetectTaskResponse(response: Response<PictureDetectResponse>?)
    fun onQueryPictureDetectTaskFailure(throwable: Throwable?)
    fun onGetFaceInfoResponse(response: Response<PictureDetectResponse>?)
    fun onGetFaceInfoFailure(throwable: Throwable?)
    /**
     * The body's d holds the face-key job id, and c is 200 when the job was accepted.
     */
    fun onRequestFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?)
    fun onRequestFaceKeyTaskFailure(throwable: Throwable?)
    fun onQueryFaceKeyTaskResponse(response: Response<FaceKeyResultBean>?)
    fun onQueryFaceKeyTaskFailure(throwable: Throwable?)
}
