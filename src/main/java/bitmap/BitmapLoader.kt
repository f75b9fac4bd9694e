package bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException

/** Reads pictures from files and writes bitmaps into files. */
object BitmapLoader {
    /** Writes [bitmap] as a JPEG of quality 95 to [path], making its folder; false when it could not be written. */
    @JvmStatic
    fun save(bitmap: Bitmap, path: String): Boolean = try {
        File(path).apply { parentFile?.mkdirs() }.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
    } catch (e: IOException) {
        false
    }

    /** Decodes the picture at [path]; throws when it is not a picture. */
    @JvmStatic
    fun loadBitmap(path: String): Bitmap =
        BitmapFactory.decodeFile(path) ?: throw IllegalArgumentException("not a picture: $path")

    /** The picture's size at [path] as a rect from 0,0 (empty when it is not a picture). */
    @JvmStatic
    fun getBounds(path: String): Rect {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return Rect(0, 0, options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
    }

    /**
     * Decodes the picture behind [uri], halved until it fits [maxWidth] x [maxHeight]; null when
     * there is no uri or it is not a picture.
     */
    @JvmStatic
    fun loadBitmap(uri: Uri?, context: Context, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (uri == null) return null
        return try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            var sample = 1
            while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) sample *= 2
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: IOException) {
            null
        }
    }
}
