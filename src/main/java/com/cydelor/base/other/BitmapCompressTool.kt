package com.cydelor.base.other

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.cydelor.common.utils.AppContext
import java.io.File

/**
 * Prepares a picked picture for the app's pages: decoded at most maxSize on its longer side,
 * turned upright by its EXIF orientation when asked, and written in the given format into the
 * app's cache. Gives the new file's path, or null when the picture cannot be decoded or written.
 */
object BitmapCompressTool {
    private const val DEFAULT_SIZE = 2048

    fun defaultSize(): Int = DEFAULT_SIZE

    /** The longer side for a template's layer pictures: the default, halved when several layers share the template. */
    fun getMaxSize(layerCount: Int): Int = if (layerCount > 1) DEFAULT_SIZE / 2 else DEFAULT_SIZE

    fun compress(path: String, format: Bitmap.CompressFormat, quality: Int, maxSize: Int, upright: Boolean): String? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) sample *= 2
        var bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        val scale = maxSize.toFloat() / maxOf(bitmap.width, bitmap.height)
        val matrix = Matrix()
        if (scale < 1f) matrix.postScale(scale, scale)
        if (upright) {
            val degrees = runCatching { ExifInterface(path).rotationDegrees }.getOrDefault(0)
            matrix.postRotate(degrees.toFloat())
        }
        if (!matrix.isIdentity) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        val ext = if (format == Bitmap.CompressFormat.PNG) "png" else "jpg"
        val dir = File(AppContext.get().cacheDir, "compress").apply { mkdirs() }
        val out = File(dir, "${File(path).nameWithoutExtension}_${System.currentTimeMillis()}.$ext")
        return try {
            out.outputStream().use { if (!bitmap.compress(format, quality, it)) return null }
            out.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
