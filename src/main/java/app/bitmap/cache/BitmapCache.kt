package app.bitmap.cache

import android.graphics.Bitmap

/** Reusable bitmaps that BitmapPool hands out by size and config. */
interface BitmapCache {
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap?
    fun clear()
}
