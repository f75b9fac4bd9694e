/*
 * Picks the output dimensions for a video and hands the clip job to VideoClipper, which delivers
 * the result path to the given callback. The size starts from VideoSizeUtils.getVideoSize(info).
 * It is replaced by the compressSize result when that differs. The output path comes from
 * Const.getMvClipPath. With a null context, the callback receives null at once.
 */
package com.lanbetec.video

import android.content.Context
import android.graphics.Point
import com.cydelor.base.constance.Const
import com.cydelor.base.other.VideoClipper
import video.VideoInfo2
import video.VideoSizeUtils

class VideoCompressor {

    companion object {
        private const val TAG = "MvPhotosList"
        private const val TIMEOUT_MS = 3000

        fun compress(
            context: Context?,
            inputPath: String?,
            info: VideoInfo2,
            effectDuration: Int,
            callback: ((pathOutPut: String?) -> Unit)?
        ) {
            var targetSize: Point = VideoSizeUtils.getVideoSize(info)
            var realSize: Point = VideoSizeUtils.compressSize(targetSize)
            var realWidth = targetSize.x
            var realHeight = targetSize.y
            // Point equality compares x and y. The width and height change only when compressSize
            // returns different dimensions; otherwise the target size is kept.
            if (realSize != targetSize) {
                realWidth = realSize.x
                realHeight = realSize.y
            }
            val outputPath = Const.getMvClipPath(context, 0L, effectDuration)
            if (context != null) {
                VideoClipper.clip(
                    context,
                    inputPath,
                    outputPath,
                    info.duration,
                    0L,
                    realWidth,
                    realHeight,
                    effectDuration,
                    null,
                    callback
                )
            } else {
                // Without a context nothing can be clipped; report no output.
                callback?.invoke(null)
            }
        }
    }
}
