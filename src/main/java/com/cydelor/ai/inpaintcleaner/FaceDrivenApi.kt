package com.cydelor.ai.inpaintcleaner

import com.cydelor.ai.base.AiFaceServer
import retrofit2.Response

/**
 * Answers of InpaintCleanerServer to its task: the uploads (a failed upload fails the request),
 * the cleaner's result and its failure.
 */
interface FaceDrivenApi : AiFaceServer.UploadCallback {
    fun onResultResponse(httpResponse: Response<InpaintCleanerResult>?)
    fun onResultFailure(t: Throwable?)
    fun onRequestFailure(throwable: Throwable?)

    override fun onUploadFailure(throwable: Throwable?) = onRequestFailure(throwable)
}
