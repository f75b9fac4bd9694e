/*
 * Re-encodes an image at falling quality until its byte length is within maxFileSize or
 * maxIteration passes have run.
 */
package compress

import com.cydelor.ai.compressor.CompressUtil
import com.cydelor.common.utils.Logger

import java.io.File

/**
 * specified image size
 */
class SizeConstraint(

    private val maxFileSize: Long,
    private val stepSize: Int = 10,

    //max compress iteration
    private val maxIteration: Int = 10,

    //min compress quality
    private val minQuality: Int = 10
) : CompressConstraint {
    /**
     * The counter persists across calls and is never reset. It also caps the loop, because accepts
     * turns true once it reaches maxIteration even if the file is still too large.
     */
    private var iteration = 0
    override fun accepts(imageFile: File): Boolean {
        val accept = imageFile.length() <= maxFileSize || iteration >= maxIteration
        if (accept) {
            Logger.debug("Compress image","SizeConstraint imageFile: ${imageFile.absolutePath} no need process}")
        } else {
            Logger.debug("Compress image","SizeConstraint imageFile: ${imageFile.absolutePath} need process}")
        }
        return accept
    }

    override fun compress(imageFile: File): File {
        iteration++
        var quality = 100 - iteration * stepSize
        // Anything below minQuality is raised to it, so with the defaults pass 10 encodes at 10
        // instead of 0.
        quality = quality.takeIf {
            it >= minQuality
        } ?: minQuality
        return CompressUtil.compressFormat(
            imageFile,
            CompressUtil.decodeBitmap(imageFile),
            quality = quality
        ).also {
            Logger.debug("Compress image","SizeConstraint finish with file : ${it.absolutePath} ,size ${it.length() / 1024}kb}")
        }
    }
}
