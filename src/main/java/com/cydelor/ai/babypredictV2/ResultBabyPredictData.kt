/*
 * Immutable job result record kept by @Keep; responseUrls may be null.
 */
package com.cydelor.ai.babypredictV2

import androidx.annotation.Keep

@Keep
data class ResultBabyPredictData(
    val taskId : String,
    val taskStatus : String,
    val taskReason : String,
    val responseUrls: MutableList<String>?
)
