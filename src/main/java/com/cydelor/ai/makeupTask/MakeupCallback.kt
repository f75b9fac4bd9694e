package com.cydelor.ai.makeupTask

import com.cydelor.ai.aigc.AigcCallback
import com.cydelor.ai.image2video.Image2VideoResponse
import retrofit2.Response

/**
 * Answers of MakeupServer to its task: those of the AIGC server, and the picture detection's
 * answer or failure.
 */
interface MakeupCallback : AigcCallback {
    fun onPictureDetectResponse(response: Response<Image2VideoResponse>?)
    fun onPictureDetectFailure(t: Throwable?)
}
