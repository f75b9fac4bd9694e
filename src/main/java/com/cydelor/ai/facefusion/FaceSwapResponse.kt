package com.cydelor.ai.facefusion

import androidx.annotation.Keep

/** The photo swap's answer: code [c] (200 = ok), message [m], the swapped photo's URL in [d]. */
@Keep
data class FaceSwapResponse(val c: Int, val m: String?, val d: Data?) {
    @Keep
    data class Data(val resultUrl: String)
}

/** One face of a photo swap: the uploaded photo, the template face it goes on, and its face. */
@Keep
data class FaceData(val imageUrl: String, val templateFaceId: String, val faceUrl: String)
