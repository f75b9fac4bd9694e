package com.cydelor.ai.babypredict

import com.cydelor.ai.babypredictV2.AIGCBabyPredictResult
import com.cydelor.ai.base.AiFaceServer
import retrofit2.Response

/**
 * Answers of the baby prediction servers (BabyPredictServer, BabyPredictServerV2) to their task:
 * the uploads (a failed upload fails the request), the prediction request and its polled result.
 */
interface BabyPredictCallback : AiFaceServer.UploadCallback {
    fun onRequestSuccess(response: Response<AIGCBabyPredictResult>?)
    fun onRequestFailure(throwable: Throwable?)
    fun onResultResponse(response: Response<AIGCBabyPredictResult>?)
    fun onResultFailure(t: Throwable?)
    fun onResultError(t: Throwable?)

    override fun onUploadFailure(throwable: Throwable?) = onRequestFailure(throwable)
}
