package app.bitmap.lru

import android.graphics.Bitmap
import android.util.LruCache
import app.bitmap.cache.BitmapCache

/** A BitmapCache bounded to maxSize bytes; a bitmap handed out by get leaves the cache. */
class LruBitmapCache(maxSize: Int) : BitmapCache {
    private val cache = object : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
    }

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap? = cache.remove("$width x $height $config")

    override fun clear() = cache.evictAll()
}
