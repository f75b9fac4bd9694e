/*
 * Declares one answer pair per face driven call, a Response when the call returned and a Throwable
 * when it threw.
 */
package com.cydelor.ai.tencent

import retrofit2.Response

/** Answers of FaceDrivenServer to its task, one pair per call. */
interface FaceDrivenCallback {
    /**
     * Unlike the AI photo callbacks, these parameters are non-null, so a caller must not pass
     * null.
     */
    fun onUploadFaceImageResponse(response: Response<UploadImageResponse>)
    fun onUploadFaceImageFailure(t: Throwable)
    fun onRequestFaceDrivenResponse(response: Response<FaceDrivenResponse>)
    fun onRequestFaceDrivenFailure(t: Throwable)
    fun onRequestFaceDrivenResultResponse(response: Response<FaceDrivenResult>)
    fun onRequestFaceDrivenResultFailure(t: Throwable)
    fun onCancelFaceDrivenResponse(response: Response<CancelResponse>)
    fun onCancelFaceDrivenFailure(t: Throwable)
}
