package com.cydelor.editor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import java.io.File
import kotlin.math.roundToInt

/** Cuts a region out of a picture and keeps the cut pictures as files in the app's cache. */
object ImageUtil {

    /**
     * The part of [source] inside [rect] (pixels of source, clamped to its bounds); null without a
     * usable source or an empty region.
     */
    @JvmStatic
    fun cropBitmap(source: Bitmap?, rect: RectF?): Bitmap? {
        if (source == null || source.isRecycled || rect == null) return null
        val left = rect.left.roundToInt().coerceIn(0, source.width)
        val top = rect.top.roundToInt().coerceIn(0, source.height)
        val right = rect.right.roundToInt().coerceIn(left, source.width)
        val bottom = rect.bottom.roundToInt().coerceIn(top, source.height)
        if (right - left <= 0 || bottom - top <= 0) return null
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }

    /**
     * Writes [bitmap] into the cache folder "crop" as JPEG when [format] names jpg/jpeg (with or
     * without the dot), else as PNG; returns the file's path, or null when it could not be written.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, format: String?, quality: Int): String? {
        val ext = format?.removePrefix(".")?.lowercase()
        val jpeg = ext == "jpg" || ext == "jpeg"
        val dir = File(context.cacheDir, "crop").apply { mkdirs() }
        val file = File(dir, "crop_${System.currentTimeMillis()}." + if (jpeg) "jpg" else "png")
        return try {
            file.outputStream().use {
                bitmap.compress(if (jpeg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, quality, it)
            }
            file.absolutePath
        } catch (e: java.io.IOException) {
            null
        }
    }

    /** The file of a path that [saveBitmap] returned, or null when there is none. */
    @JvmStatic
    fun toFile(context: Context, path: String?): File? =
        path?.let { File(it) }?.takeIf { it.isFile }
}
