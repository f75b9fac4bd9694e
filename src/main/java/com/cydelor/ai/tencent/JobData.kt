/*
 * Identifies a submitted job by its string id, paired with a float wait time.
 */
package com.cydelor.ai.tencent

import androidx.annotation.Keep

@Keep
data class JobData(
    val jobId: String,
    val waitTime: Float
)
