/*
 * Wraps a target width, height and maximum size as a reusable function that configures a
 * ConstraintSet for JPEG compression when invoked.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import compress.ConstraintSet

internal class CompressedImageOptions(
    private val width: Int,
    private val height: Int,
    private val maxSize: Long
) : (ConstraintSet) -> Unit {
    override fun invoke(compression: ConstraintSet) {
        applyCompressOptions(compression)
    }

    /**
     * Applies resolution, then JPEG format, then the size limit, the same constraints
     * startSequenceVideo sets inline.
     */
    private fun applyCompressOptions(compress: ConstraintSet) {
        with(compress) {
            addResolution(width, height)
            addFormat(Bitmap.CompressFormat.JPEG)
            addSize(maxSize)
        }
    }
}
