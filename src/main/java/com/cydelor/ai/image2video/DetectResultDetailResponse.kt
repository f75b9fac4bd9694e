package com.cydelor.ai.image2video

import androidx.annotation.Keep

/** A picture-detect job's state: [status] 3 = done, 4 = failed (with its [reason]). */
@Keep
data class DetectResultDetailResponse(
    val status: Int,
    val reason: String?
)
