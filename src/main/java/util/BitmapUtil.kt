package util

import android.graphics.Bitmap

/** Bitmap checks and release for the static edit layers. */
object BitmapUtil {
    /** True for a bitmap that can still be drawn. */
    @JvmStatic
    fun isAvailable(bitmap: Bitmap?): Boolean = bitmap != null && !bitmap.isRecycled

    @JvmStatic
    fun recycle(vararg bitmaps: Bitmap?) {
        bitmaps.forEach { if (isAvailable(it)) it!!.recycle() }
    }
}
