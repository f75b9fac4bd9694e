package util

import android.content.Context
import android.graphics.Bitmap
import imageloader.ImageBitmapLoader
import java.io.File

/** Bitmap checks and release for the static edit layers. */
object BitmapUtil {
    /** True for a bitmap that can still be drawn. */
    @JvmStatic
    fun isAvailable(bitmap: Bitmap?): Boolean = bitmap != null && !bitmap.isRecycled

    @JvmStatic
    fun recycle(vararg bitmaps: Bitmap?) {
        bitmaps.forEach { if (isAvailable(it)) it!!.recycle() }
    }

    /**
     * A template's picture (null when it is missing or no picture). Template files are read as
     * they are (see util.FileUtil), whatever needDec says.
     */
    @JvmStatic
    fun loadBitmap(context: Context, path: String?, needDec: Boolean): Bitmap? = ImageBitmapLoader.decodeBitmap(context, path)

    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** Writes the bitmap as a PNG to path (its folder made where missing). */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String) {
        File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
