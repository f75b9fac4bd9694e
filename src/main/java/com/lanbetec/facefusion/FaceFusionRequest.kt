/*
 * A request envelope that wraps a Job_Data in d. @Keep stops shrinking from renaming it.
 */
package com.lanbetec.facefusion

import androidx.annotation.Keep

@Keep
data class FaceFusionRequest(
    val c: Int,
    val d: Job_Data,
    val m: String
)
