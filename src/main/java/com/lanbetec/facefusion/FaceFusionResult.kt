/*
 * A result envelope that wraps a ResultData in d. @Keep stops shrinking from renaming it.
 */
package com.lanbetec.facefusion

import androidx.annotation.Keep

@Keep
data class FaceFusionResult(
    val c : Int,
    val d : ResultData,
    val m : String
)
