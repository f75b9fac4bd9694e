/*
 * Like CreateModelResult, except that d is a nullable list of CreateModelResultData entries.
 */
package com.cydelor.ai.photo

import androidx.annotation.Keep

@Keep
data class CreateModelResultList(
    val c: Int,
    val d: List<CreateModelResultData>?,
    val m: String
)
