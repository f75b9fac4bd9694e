/*
 * Deferred crop export: calling it runs cropToFilePath with the view, bitmap and ratio captured
 * when it was built.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import crop.CropImageView
import app.effect.ImageRatio

/**
 * 按所选比例把裁剪结果保存为宽 200 的图片，返回文件路径。
 */
internal class CropPathSupplier(
    private val cropView: CropImageView,
    private val bitmap: Bitmap,
    private val ratio: ImageRatio,
) : () -> String? {
    override fun invoke(): String? =
        cropToFilePath(
            cropView,
            bitmap,
            200,
            ratio.size.first * 200 / ratio.size.second,
        )
}
