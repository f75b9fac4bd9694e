/*
 * Holds a job status string plus its video output, and @Keep stops shrinking from removing or
 * renaming it.
 */
package com.lanbetec.facefusion

import androidx.annotation.Keep

@Keep
data class ResultData(
    val jobStatus: String,
    val videoFaceFusionOutput: ResultOutput
)
