/*
 * Keeps one process-wide bitmap pool, built lazily with double-checked locking. The first
 * getInstance call also creates the shared LRU cache that obtain reads from and clear empties,
 * while recycle frees the given bitmap without returning it to the cache.
 */
package app.bitmap

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import app.bitmap.cache.BitmapCache
import app.bitmap.lru.LruBitmapCache

class BitmapPool private constructor(context: Context) {

    private val TAG = "UFBitmapPool"

    /**
     * Keeps the application context, so the static instance holds no activity.
     */
    private var appContext: Context = context.applicationContext

    companion object {

        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: BitmapPool? = null

        private var bitmapCache: BitmapCache? = null

        /**
         * 20 × 1024 × 1024 = 20,971,520, the size limit handed to LruBitmapCache.
         */
        private const val MAX_POOL_SIZE = 20 * 1024 * 1024

        fun getInstance(context: Context): BitmapPool {
            return instance ?: synchronized(this) {
                instance ?: BitmapPool(context).also {
                    instance = it
                    bitmapCache = LruBitmapCache(MAX_POOL_SIZE)
                }
            }
        }
    }

    fun clear() {
        if (bitmapCache != null) {
            bitmapCache!!.clear()
        }
    }

    /**
     * Asks the cache for a bitmap with exactly these dimensions and config, and returns null when
     * no cache exists.
     */
    fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        return if (bitmapCache != null) {
            bitmapCache!!.get(width, height, config)
        } else {
            null
        }
    }

    fun recycle(bitmap: Bitmap) {
        bitmap.recycle()
    }
}
