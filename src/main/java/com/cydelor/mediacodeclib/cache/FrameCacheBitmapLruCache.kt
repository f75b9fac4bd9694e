/*
 * A memory LRU cache for bitmaps that measures entries in bytes.
 */
package com.cydelor.mediacodeclib.cache

import android.graphics.Bitmap
import androidx.collection.LruCache

class FrameCacheBitmapLruCache(
    private val initialSize: Int,
    maxSize: Int
) : LruCache<String, Bitmap>(maxSize) {

    /**
     * Because size is byteCount, maxSize is a byte budget, not an entry count.
     */
    override fun sizeOf(key: String, value: Bitmap): Int {
        return value.byteCount
    }
}
