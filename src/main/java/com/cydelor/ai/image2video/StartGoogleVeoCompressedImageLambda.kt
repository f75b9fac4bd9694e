/*
 * Compression constraints from fixed constructor values: invoked with a ConstraintSet, it adds
 * width and height as resolution, JPEG as format and maxBytes as size.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import compress.ConstraintSet
import kotlin.jvm.internal.Lambda

internal class StartGoogleVeoCompressedImageLambda(private val width: Int, private val height: Int, private val maxBytes: Long)
    : Lambda<Unit>(1), (ConstraintSet) -> Unit {
    override fun invoke(compress: ConstraintSet) {
        compress.addResolution(width, height)
        compress.addFormat(Bitmap.CompressFormat.JPEG)
        compress.addSize(maxBytes)
    }
}
