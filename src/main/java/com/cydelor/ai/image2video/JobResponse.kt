/*
 * Job result holding a status code, an optional reason and two optional untyped lists.
 */
package com.cydelor.ai.image2video

import androidx.annotation.Keep

@Keep
data class JobResponse(
    val status: Int,
    val errPic: List<Any>?,
    val jsonResult: List<Any>?,
    val reason: String?
)
