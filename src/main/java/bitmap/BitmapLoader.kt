package bitmap

import android.graphics.Bitmap
import java.io.File
import java.io.IOException

/** Writes bitmaps into files. */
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
}
