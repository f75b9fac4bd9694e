/*
 * Reads bitmaps back from a disk cache at external storage /frameCache/frames, keyed by a time as
 * its decimal string (1500 becomes "1500"), and sets up an in-memory LruCache budgeted at a
 * twelfth of the heap limit.
 */
package com.cydelor.codeclib.cache

import android.graphics.Bitmap
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import androidx.collection.LruCache

class FrameCache {

    private val lruCache by lazy {
        // A 256 MB heap limit gives 22,369,621 bytes, and sizeOf charges each bitmap its byteCount
        // against that budget.
        val size = Runtime.getRuntime().maxMemory().toInt() / 12
        object : LruCache<String, Bitmap>(size) {
            override fun sizeOf(key: String, value: Bitmap): Int {
                return value.byteCount
            }
        }
    }

    private val diskCache by lazy {
        val cachePath = TextUtils.concat(Environment.getExternalStorageDirectory().path, "/frameCache/", cacheDirName()).toString()
        DiskCacheAssist(cachePath, 1, 1, 121)
    }

    fun asyncGetTarget(frameTime: Long, onTarget: (Long, Bitmap) -> Unit) {
        // Only hits call onTarget, on the main thread; misses go to the default no-op onError.
        diskCache.asyncReadBitmap(describe(frameTime), onSuccess = {
            Log.d(TAG, "get disk cache ${describe(frameTime)} ")
            onTarget(frameTime, it)
        })
    }

    companion object {
        const val TAG = "FrameCache"

        /** The folder under /frameCache/ that holds the frames. */
        fun cacheDirName(): String = "frames"

        /** A frame's disk key is its time. */
        fun describe(frameTime: Long): String = frameTime.toString()
    }
}
