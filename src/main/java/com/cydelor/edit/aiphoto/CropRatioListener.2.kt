/*
 * On each chosen ratio, fixes the crop view to that aspect and installs a provider that saves the
 * crop.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import app.effect.ImageRatio
import crop.CropImageView

internal class CropRatioListener(private val cropView: CropImageView, private val activity: AiPhotographEditActivity, private val bitmap: Bitmap) : (ImageRatio) -> Unit {
    override fun invoke(it: ImageRatio) {
        applyCropResult(it)
    }

    private fun applyCropResult(it: ImageRatio) {
        cropView.setFixedAspectRatio(true)
        cropView.setCropSize(it.size.height, it.size.width)
        // The second size is 200 * width / height with integer division, e.g. width 4 and height 3
        // give 266; a zero height would throw when the provider runs.
        activity.setPathProvider { CropBitmapUtils.saveCroppedBitmap(cropView, bitmap, 200, 200 * it.size.width / it.size.height) }
    }
}
