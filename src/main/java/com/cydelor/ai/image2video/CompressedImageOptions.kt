/*
 * Supplies the compressor's constraint set with the target resolution, JPEG output and maximum
 * byte size, applying all three whenever the options are invoked.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import compress.ConstraintSet

/**
 * 图片压缩参数：目标宽高、JPEG 格式与大小上限。
 */
class CompressedImageOptions(
    private val width: Int,
    private val height: Int,
    private val maxSizeBytes: Long
) :(ConstraintSet) -> Unit {

    /**
     * 使用初始化数据，执行压缩操作
     */
    override fun invoke(compress: ConstraintSet) {
        compress.addResolution(width, height)
        compress.addFormat(Bitmap.CompressFormat.JPEG)
        compress.addSize(maxSizeBytes)
    }
}
