/*
 * Shrinks an image whose pixel size is larger than a target. accepts reads only the header bounds
 * and asks whether the computed sample size is at most 1. compress decodes a sampled bitmap,
 * scales it, and re-encodes it with compressFormat's default format and quality.
 */
package compress

import android.graphics.BitmapFactory

import com.cydelor.ai.compressor.CompressUtil
import com.cydelor.common.utils.Logger

import java.io.File

/**
 * resolution scale
 */
internal class ResolutionConstraint(
    private val width: Int,
    private val height: Int
): CompressConstraint {
    override fun accepts(imageFile: File): Boolean {
        val options = BitmapFactory.Options()
        // With bounds-only decoding, decodeFile fills outWidth and outHeight without allocating
        // pixels. This keeps the check cheap for large images.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, options)
        // A sample size of 1 or less is taken to mean the image already fits within width×height,
        // so it needs no processing.
        val accept = CompressUtil.calculateInSampleSize(options ,width, height) <= 1
        if (accept) {
            Logger.debug("Compress image","ResolutionConstraint imageFile: ${imageFile.absolutePath} no need process}")
        } else {
            Logger.debug("Compress image","ResolutionConstraint imageFile: ${imageFile.absolutePath} need process,require resolution is $width x $height}")
        }
        return accept
    }

    override fun compress(imageFile: File): File {
        return CompressUtil.compressFormat(
            imageFile,
            CompressUtil.compressResolution(
                imageFile,
                CompressUtil.decodeSampledBitmap(
                    imageFile,
                    width,
                    height
                )
            )
        ).also {
            Logger.debug("Compress image","ResolutionConstraint finish with file : ${it.absolutePath} ,size ${it.length() / 1024}kb}")
        }
    }
}
