/*
 * Detection response pairing a code and a message with its result detail.
 */
package com.cydelor.ai.image2video

import androidx.annotation.Keep

@Keep
data class PictureDetectResponse(
    val c: Int,
    val d: DetectResultDetailResponse,
    val m: String
)
