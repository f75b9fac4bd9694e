package com.cydelor.ai.swapface

import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.base.BaseModel
import retrofit2.Response

/**
 * Answers of SwapFaceServer to its task: the swap's result or failure and the uploads (a failed
 * upload fails the request).
 */
interface SwapFaceCallback : AiFaceServer.UploadCallback {
    fun getAigcResultSuccess(response: Response<AIGCSwapFaceResult>?)
    fun getAigcResultFailure(throwable: Throwable?)
    fun uploadFaceImageSuccess(response: Response<BaseModel.UploadImageResponse>?)
    fun requestAigcFailure(throwable: Throwable?)

    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) = uploadFaceImageSuccess(response)
    override fun onUploadFailure(throwable: Throwable?) = requestAigcFailure(throwable)
}
