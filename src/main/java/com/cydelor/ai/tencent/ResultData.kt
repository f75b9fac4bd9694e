/*
 * Reports a job's status string and wait time, together with the ResultOutput of the finished
 * video.
 */
package com.cydelor.ai.tencent

import androidx.annotation.Keep

@Keep
data class ResultData(
    val jobStatus: String,
    val waitTime: Float,
    val videoFaceDrivenOutput: ResultOutput
)
