package com.cydelor.ai.compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/**
 * The steps the compress constraints are made of: a working copy of the picture, decoding (whole
 * or sampled down to a size), turning it upright, and writing it in a format and quality.
 */
object CompressUtil {

    /** A copy of [imageFile] in the cache's "compress" folder, which the constraints then rewrite. */
    fun prepareWorkingFile(context: Context, imageFile: File): File {
        val dir = File(context.cacheDir, "compress").apply { mkdirs() }
        val target = File(dir, "${System.currentTimeMillis()}_${imageFile.name}")
        imageFile.copyTo(target, overwrite = true)
        return target
    }

    /** The file's picture format as its header says (JPEG when it cannot be told). */
    fun getCompressFormat(imageFile: File): Bitmap.CompressFormat {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, options)
        return when (options.outMimeType) {
            "image/png" -> Bitmap.CompressFormat.PNG
            "image/webp" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /** The file name extension of [format]. */
    fun getExtractionFromCompressFormat(format: Bitmap.CompressFormat): String = when (format) {
        Bitmap.CompressFormat.PNG -> "png"
        Bitmap.CompressFormat.JPEG -> "jpg"
        else -> "webp"
    }

    fun decodeBitmap(imageFile: File): Bitmap =
        BitmapFactory.decodeFile(imageFile.absolutePath)
            ?: throw IllegalArgumentException("not a picture: ${imageFile.absolutePath}")

    /** Decodes [imageFile] sampled down so that it is not much larger than [width] x [height]. */
    fun decodeSampledBitmap(imageFile: File, width: Int, height: Int): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, options)
        options.inSampleSize = calculateInSampleSize(options, width, height)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(imageFile.absolutePath, options)
            ?: throw IllegalArgumentException("not a picture: ${imageFile.absolutePath}")
    }

    /** The largest power of two that keeps both sides of the picture in [options] at least the requested size. */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        val height = options.outHeight
        val width = options.outWidth
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /** [bitmap], decoded from [imageFile], turned upright by the file's EXIF orientation. */
    fun compressResolution(imageFile: File, bitmap: Bitmap): Bitmap {
        val degrees = runCatching {
            ExifInterface(imageFile.absolutePath).rotationDegrees
        }.getOrDefault(0)
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Writes [bitmap] over [imageFile] in [format] at [quality]; the file takes the format's
     * extension (the old file goes when the name changes). Returns the written file.
     */
    fun compressFormat(
        imageFile: File,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 90,
    ): File {
        val target = File(imageFile.absolutePath.substringBeforeLast(".") + "." + getExtractionFromCompressFormat(format))
        FileOutputStream(target).use { bitmap.compress(format, quality, it) }
        if (target.absolutePath != imageFile.absolutePath) imageFile.delete()
        return target
    }
}
