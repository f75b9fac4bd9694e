/*
 * Wraps a bitmap callback so that the cache key travels along with each delivered bitmap, and logs
 * each delivery.
 */
package com.cydelor.mediacodeclib.cache

import com.cydelor.codeclib.cache.FrameCache
import android.graphics.Bitmap
import android.util.Log

internal class AsyncGetTargetCallback(
    private val cacheKey: Long,
    private val callback: (Long, Bitmap) -> Unit
) : (Bitmap) -> Unit {

    override fun invoke(it: Bitmap) {
        Log.d(FrameCache.TAG, "get disk cache ${FrameCache.describe(cacheKey)} ")
        callback(cacheKey, it)
    }
}
