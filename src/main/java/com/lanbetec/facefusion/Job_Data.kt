/*
 * Holds a job id and a Float estimated processing time. @Keep stops shrinking from renaming it.
 */
package com.lanbetec.facefusion

import androidx.annotation.Keep

@Keep
data class Job_Data(
    val jobId: String,
    val estimatedProcessTime: Float
)
