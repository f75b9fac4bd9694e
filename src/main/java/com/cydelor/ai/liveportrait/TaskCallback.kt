package com.cydelor.ai.liveportrait

import com.cydelor.ai.base.AiFaceServer
import retrofit2.Response

/**
 * Answers of LivePortraitServer to its task: the video job's creation, its polls and the uploads
 * (a failed upload fails the request).
 */
interface TaskCallback : AiFaceServer.UploadCallback {
    fun onCreateResponse(response: Response<LivePortraitResponse>?)
    fun onCreateFailure(e: Throwable?)
    fun onResultResponse(response: Response<LivePortraitResponse>?)
    fun onResultFailure(throwable: Throwable?)
    fun onRequestFailure(throwable: Throwable?)

    override fun onUploadFailure(throwable: Throwable?) = onRequestFailure(throwable)
}
