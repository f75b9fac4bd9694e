/*
 * Converts an image to a target compression format when its current format differs. accepts
 * compares the file's detected format with the target, and compress decodes the file and
 * re-encodes it in the target format.
 */
package compress

import android.graphics.Bitmap

import com.cydelor.ai.compressor.CompressUtil
import com.cydelor.common.utils.Logger

import java.io.File

/**
 * file extension is specified format，if not,change file to specified format
 */
internal class FormatConstraint(
    private val format: Bitmap.CompressFormat
): CompressConstraint {
    override fun accepts(imageFile: File): Boolean {
        val accept = format == CompressUtil.getCompressFormat(imageFile)
        if (accept) {
            Logger.debug("Compress image","FormatConstraint imageFile: ${imageFile.absolutePath} no need process}")
        } else {
            Logger.debug("Compress image","FormatConstraint imageFile: ${imageFile.absolutePath} need process}")
        }
        return accept
    }

    override fun compress(imageFile: File): File {
        return try {
            // No quality is passed, so compressFormat's default quality applies; the inner return
            // exits directly with the converted file.
            return CompressUtil.compressFormat(
                imageFile,
                CompressUtil.decodeBitmap(imageFile),
                format
            ).also {
                Logger.debug("Compress image","FormatConstraint finish with file : ${it.absolutePath} ,size ${it.length() / 1024}kb}")
            }
        } catch (e: Exception) {
            // On any failure this tries the file with the same base name and the target format's
            // extension, e.g. photo.png becomes photo plus the target's extension. That file is
            // returned only if it exists and the original was not already in the target format;
            // otherwise the untouched original is returned.
            val newFileName = imageFile.absolutePath.substringBeforeLast(".") + ".${CompressUtil.getExtractionFromCompressFormat(format)}"
            return File(newFileName).takeIf {
                it.exists() && format != CompressUtil.getCompressFormat(imageFile)
            } ?: imageFile
        }
    }

}
