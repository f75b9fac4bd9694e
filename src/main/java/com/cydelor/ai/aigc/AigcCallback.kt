package com.cydelor.ai.aigc

import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.photo.CancelResponse
import retrofit2.Response

/**
 * Answers of AIGCServer to its task. A failed upload is the job's first request failing, so it
 * goes to [onStartRequestFailure].
 */
interface AigcCallback : AiFaceServer.UploadCallback {
    fun onRequestSuccess(response: Response<AIGCResult>?)
    fun onRequestFailure(throwable: Throwable?)
    fun onStartRequestFailure(throwable: Throwable?)
    fun onCancelResponse(response: Response<CancelResponse>?)
    fun onCancelFailure(throwable: Throwable?)
    fun onResultResponse(response: Response<AIGCResult>?)
    fun onResultFailure(throwable: Throwable?)
    fun onResultFailurePlaceholderFree()

    override fun onUploadFailure(throwable: Throwable?) = onStartRequestFailure(throwable)
}
