/*
 * Applies compression constraints to a ConstraintSet as a function object: resolution width by
 * height, JPEG format and the maxSize limit.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import compress.ConstraintSet

internal class SequenceCompressOptions(
    private val width: Int,
    private val height: Int,
    private val maxSize: Long,
) : Function1<ConstraintSet, Unit> {
    override fun invoke(cons: ConstraintSet) {
        cons.addResolution(width, height)
        cons.addFormat(Bitmap.CompressFormat.JPEG)
        cons.addSize(maxSize)
    }
}
