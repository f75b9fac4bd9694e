/*
 * Each ratio choice locks the crop frame to that ratio. It also replaces the activity's
 * pathProvider, so later fetches export with the newest ratio.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import crop.CropImageView
import app.effect.ImageRatio

/**
 * 选定比例后固定裁剪框比例，并为 activity 设置对应的 pathProvider。
 */
internal class CropRatioListener(
    private val cropView: CropImageView,
    private val activity: AiPhotoVideoHugActivity,
    private val bitmap: Bitmap,
) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        cropView.setFixedAspectRatio(true)
        // Passed in (second, first) order, the reverse of the pair in ratio.size.
        cropView.setAspectRatio(ratio.size.second, ratio.size.first)
        activity.pathProvider = CropPathSupplier(cropView, bitmap, ratio)
    }
}
