package com.cydelor.ai.inpaint

import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.base.BaseModel
import retrofit2.Response

/**
 * Answers of InpaintServer to its task: the uploads (a failed upload fails the request) and the
 * mask job's result or failure.
 */
interface InpaintCallback : AiFaceServer.UploadCallback {
    fun onUploadSuccess(response: Response<BaseModel.UploadImageResponse>?)
    fun onRequestFailure(throwable: Throwable?)
    fun onMaskResult(response: Response<AIGCMaskResult>?)
    fun onMaskFailure(e: Throwable?)

    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) = onUploadSuccess(response)
    override fun onUploadFailure(throwable: Throwable?) = onRequestFailure(throwable)
}
