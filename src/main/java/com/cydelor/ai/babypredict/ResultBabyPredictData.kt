/*
 * Holds a prediction task's status, reason and optional result image URLs.
 */
package com.cydelor.ai.babypredict

import androidx.annotation.Keep

@Keep
data class ResultBabyPredictData(
    val taskId: String,
    val taskStatus: String,
    val taskReason: String,
    val responseUrls: List<String>?,
)
