package com.cydelor.ai.facefusion

import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.tencent.CancelResponse
import com.cydelor.ai.tencent.FaceDrivenResponse
import com.cydelor.ai.tencent.FaceDrivenResult
import retrofit2.Response

/**
 * Answers of FaceFusionServer to its task: the uploads, the fusion job's creation and its polled
 * result, the photo swap, and the cancel, each its answer or what it threw.
 */
interface FaceFusionCallback : AiFaceServer.UploadCallback {
    fun onFaceFusionResponse(response: Response<FaceDrivenResponse>?)
    fun onFaceFusionFailure(throwable: Throwable?)
    fun onFaceFusionResultResponse(response: Response<FaceDrivenResult>?)
    fun onFaceFusionResultFailure(throwable: Throwable?)
    fun onFaceSwapResponse(response: Response<FaceSwapResponse>?)
    fun onFaceSwapFailure(throwable: Throwable?)
    fun onCancelResponse(response: Response<CancelResponse>?)
    fun onCancelFailure(throwable: Throwable?)
}
