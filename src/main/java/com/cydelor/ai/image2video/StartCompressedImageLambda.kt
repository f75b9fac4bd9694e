/*
 * Compression constraints taken from a request parameter: invoked with a ConstraintSet, it adds
 * param's width and height as resolution, JPEG as format and param.fileSize as size.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import com.cydelor.ai.base.AiFaceRequestParam
import compress.ConstraintSet
import kotlin.jvm.internal.Lambda

internal class StartCompressedImageLambda(private val param: AiFaceRequestParam) : Lambda<Unit>(1), (ConstraintSet) -> Unit {
    override fun invoke(compress: ConstraintSet) {
        compress.addResolution(param.width, param.height)
        compress.addFormat(Bitmap.CompressFormat.JPEG)
        compress.addSize(param.fileSize)
    }
}
