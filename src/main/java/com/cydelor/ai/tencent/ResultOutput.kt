/*
 * Describes a produced video: width, height, frame count, fps, download URL, its MD5 and a
 * duration string.
 */
package com.cydelor.ai.tencent

import androidx.annotation.Keep

@Keep
data class ResultOutput(
    val width: Int,
    val frame: Int,
    val fps: Double,
    val videoUrl: String,
    val videoMD5: String,
    val height: Int,
    val durationInSec: String
)
