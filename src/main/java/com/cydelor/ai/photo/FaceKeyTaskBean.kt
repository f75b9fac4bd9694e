package com.cydelor.ai.photo

import androidx.annotation.Keep

/** Answer of a face-key job's creation: code [c] (200 = ok), the job id [d], message [m]. */
@Keep
data class FaceKeyTaskBean(
    val c: Int,
    val d: String?,
    val m: String?
)
