/*
 * Holds video output details. durationInSec is a String, unlike the Int width, height, frame and
 * fps, and @Keep protects the class from shrinking.
 */
package com.lanbetec.facefusion

import androidx.annotation.Keep

@Keep
data class ResultOutput(val width: Int,
                        val frame: Int,
                        val fps: Int,
                        val videoUrl: String,
                        val videoMD5: String,
                        val height: Int,
                        val durationInSec: String)
