/*
 * Four calls, each with an answer method and a failure method: creating the task, querying it,
 * cancelling it and creating a picture check.
 */
package com.cydelor.ai.emoVideo

import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.photo.CancelResponse
import retrofit2.Response

/**
 * Answers of EmoVideoServer to its task: each call's answer, or what it threw.
 */
interface AiTaskListener {
    /**
     * Create, query and picture check all answer with Image2VideoResponse; cancel answers with
     * CancelResponse.
     */
    fun onCreateAiPhotoTaskResponse(response: Response<Image2VideoResponse>?)
    fun onCreateAiPhotoTaskFailure(t: Throwable?)
    fun onQueryAiPhotoTaskResponse(response: Response<Image2VideoResponse>?)
    fun onQueryAiPhotoTaskFailure(t: Throwable?)
    fun onCancelAiPhotoTaskResponse(response: Response<CancelResponse>?)
    fun onCancelAiPhotoTaskFailure(t: Throwable?)
    fun onCreatePictureDetectTaskResponse(response: Response<Image2VideoResponse>?)
    fun onCreatePictureDetectTaskFailure(t: Throwable?)
}
