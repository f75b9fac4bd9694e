/*
 * Helpers for the AI photo screens: a double-posted View runnable, cropping a bitmap to a
 * CropImageView selection and saving it as a PNG file, and null-safe readers of TemplateItem
 * preview URLs and extra flags.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.view.View
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.Logger
import com.cydelor.editor.util.ImageUtil
import crop.CropImageView

/**
 * AI Video Transfer 扩展方法
 *
 */
fun View.postTwice(runnable: Runnable) {
    // The inner post is queued only when the outer one runs, so the runnable executes two turns of
    // the view's message queue later.
    post {
        post { runnable.run() }
    }
}

/** 图片裁剪到文件 */
fun cropToFilePath(
    cropIView: CropImageView,
    bitmap: Bitmap,
    minCropWidth: Int,
    minCropHeight: Int
): String? {
    return cropImage(cropIView,bitmap, minCropWidth, minCropHeight)
}

/**
 * 图片裁剪操作
 *
 */
private fun cropImage(
    cropIView: CropImageView,
    bitmap: Bitmap,
    minCropWidth: Int,
    minCropHeight: Int
): String? {
    val cropRect = cropIView.transformRectF
    // A null rectangle, or one below the minimum in either dimension, yields null; e.g. a 300x500
    // rect with a 512x512 minimum.
    if (cropRect == null || cropRect.width() < minCropWidth || cropRect.height() < minCropHeight) {
        return null
    }
    val croppedBitmap = ImageUtil.cropBitmap(bitmap, cropRect)
    if (croppedBitmap == null || croppedBitmap.isRecycled)
        return null
    "crop done, Crop Rect = $cropRect ; w=${bitmap.width} , h=${bitmap.height} ; then w=${croppedBitmap.width} , h=${croppedBitmap.height}".run {
        Logger.debug("AiPhotoVideoHugPage", this)
    }

    val filePath = ImageUtil.saveBitmap(cropIView.context, croppedBitmap, "png", 100)
    croppedBitmap.recycle()
    val file = ImageUtil.toFile(cropIView.context, filePath)
    return file?.absolutePath
}

fun TemplateItem?.getLastFrameUrl(): String {
    return this?.v3PreviewUrl ?: ""
}

fun TemplateItem?.getPresetUrl(): String? {
    // Keeps the text before the first '#': "a#b" gives "a", a string without '#' is returned
    // whole, and null stays null.
    return this?.v5PreviewUrl?.split('#')?.getOrNull(0)
}

fun TemplateItem?.getSupportMultiImages(): Boolean {
    // Multiple images are supported unless extraObject.single is exactly true, so a null item
    // gives true.
    if (this?.extraObject?.single == true) {
        return false
    }
    return true
}

fun TemplateItem?.isFrameAiVideo(): Boolean {
    if (this?.extraObject?.frame == true) {
        return true
    }
    return false
}
