/*
 * One-shot resize rule. accepts reports false until compress has run once, so the first check
 * always triggers a downsample toward width×height, then a re-encode with the given format and
 * quality.
 */
package compress

import android.graphics.Bitmap

import com.cydelor.ai.compressor.CompressUtil

import java.io.File

/**
 * resize，only do once
 */
internal class ResizeConstraint(
    private val width: Int,
    private val height: Int,
    private val format: Bitmap.CompressFormat,
    private val quality: Int
): CompressConstraint {
    /**
     * Set once and never cleared, so reusing this instance for another image skips the resize
     * entirely.
     */
    private var done = false
    override fun accepts(imageFile: File): Boolean {
        return done
    }

    override fun compress(imageFile: File): File {
        //如果进入compress，就表示可以直接进行compress限制
        return CompressUtil.compressFormat(
            imageFile,
            CompressUtil.compressResolution(
                imageFile,
                CompressUtil.decodeSampledBitmap(
                    imageFile,
                    width,
                    height
                )
            ),
            format ,
            quality,
        ).apply {
            done = true
        }
    }

}
