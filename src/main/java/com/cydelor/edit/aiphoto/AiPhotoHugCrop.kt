/*
 * Turns the crop view's current rect into a saved PNG of the cropped bitmap, returning the file's
 * absolute path or null, plus a helper that defers a runnable by two view posts.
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
    // Example: with minimums of 100 by 100, a 120 by 80 rect fails on height and nothing is
    // cropped.
    if (cropRect == null ||
        cropRect.width() < minCropWidth ||
        cropRect.height() < minCropHeight
    ) {
        return null
    }
    val cropBitmap = ImageUtil.cropBitmap(bitmap, cropRect)
    if (cropBitmap == null || cropBitmap.isRecycled) {
        return null
    } else {
        Logger.debug(
            TAG,
            "crop done, Crop Rect = $cropRect ; w=${bitmap.width} , h=${bitmap.height} ; then w=${cropBitmap.width} , h=${cropBitmap.height}",
        )
    }
    val path = ImageUtil.saveBitmap(context, cropBitmap, "png", 100)
    cropBitmap.recycle()
    // A null from getImageFile also becomes the null result.
    return ImageUtil.toFile(context, path)?.absolutePath
}

private fun View.post2(runnable: Runnable) {
    // Nesting posts delays the runnable by one more message-queue pass than a single post.
    post {
        post {
            runnable.run()
        }
    }
}

private const val TAG = "AiPhotoVideoHugPage"
