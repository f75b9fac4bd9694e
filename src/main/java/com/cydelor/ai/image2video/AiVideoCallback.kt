package com.cydelor.ai.image2video

import retrofit2.Response

/**
 * What Image2VideoServer's calls answer to, each call with its own pair (the answer, or what
 * was thrown). A task overrides the pairs of the calls it makes.
 */
interface AiVideoCallback {
    /** A query of a job (and the text-to-video create). */
    fun onResponse(response: Response<*>?) {}
    fun onFailure(e: Throwable?) {}
    fun onCreateTaskResponse(response: Response<*>?) {}
    fun onCreateTaskFailure(e: Throwable?) {}
    fun onCancelTaskResponse(response: Response<*>?) {}
    fun onCancelTaskFailure(e: Throwable?) {}
    fun onCreateAiPhotoResponse(response: Response<*>?) {}
    fun onCreateAiPhotoFailure(e: Throwable?) {}
    fun onCreateVideoHdResponse(response: Response<*>?) {}
    fun onCreateVideoHdFailure(e: Throwable?) {}
    fun onVideoHdResponse(response: Response<*>?) {}
    fun onVideoHdFailure(e: Throwable?) {}
    fun onCancelVideoHdResponse(response: Response<*>?) {}
    fun onCancelVideoHdFailure(e: Throwable?) {}
    fun onPictureDetectResponse(response: Response<*>?) {}
    fun onPictureDetectFailure(e: Throwable?) {}
    fun onPoseSequenceIdResult(response: Response<*>?) {}
    fun onPoseSequenceIdError(e: Throwable?) {}
}
