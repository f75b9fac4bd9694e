/*
 * Holds a jobStatus, a loraId and a jobReason that may be null, kept from shrinking.
 */
package com.cydelor.ai.photo

import androidx.annotation.Keep

@Keep
data class CreateModelResultData(
    val jobStatus: String,
    val loraId: String,
    val jobReason: String?
)
