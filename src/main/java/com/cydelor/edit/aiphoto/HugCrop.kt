/*
 * Crops a bitmap to a crop view's current rect and saves it as a PNG, returning the absolute path
 * or null, and adds a helper that runs a runnable two posts later.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.view.View
import com.cydelor.common.utils.Logger
import com.cydelor.editor.util.ImageUtil
import crop.CropImageView

/**
 * When crop rect do not meet [minCropWidth] or [minCropHeight], will not crop.
 */
private fun CropImageView.cropAndSave(bitmap: Bitmap, minCropWidth: Int, minCropHeight: Int): String? {
    val cropRect = transformRectF
    if (cropRect == null ||
        cropRect.width() < minCropWidth ||
        cropRect.height() < minCropHeight
    ) {
        return null
    }
    val cropBitmap = ImageUtil.cropBitmap(bitmap, cropRect)
    // A null or already recycled crop also yields null, before anything is saved.
    if (cropBitmap == null || cropBitmap.isRecycled) {
        return null
    } else {
        Logger.debug(
            TAG,
            "crop done, Crop Rect = $cropRect ; w=${bitmap.width} , h=${bitmap.height} ; then w=${cropBitmap.width} , h=${cropBitmap.height}",
        )
    }
    val path = ImageUtil.saveBitmap(context, cropBitmap, "png", 100)
    // Only the cropped copy is recycled; the source bitmap is left untouched.
    cropBitmap.recycle()
    return ImageUtil.toFile(context, path)?.absolutePath
}

private fun View.post2(runnable: Runnable) {
    // The inner post is queued only when the outer one runs, so the runnable runs behind messages
    // queued in between.
    post {
        post {
            runnable.run()
        }
    }
}

private const val TAG = "AiPhotoVideoHugPage"
