/*
 * Holds the shared pieces of a disk bitmap cache: the lazily opened DiskLruCache, single-thread
 * writer and reader executors, and a list of pending write keys. WriteBitmapDone and
 * WriteBitmapFailed remove keys from that list, and WriteBitmapFlush checks it before flushing.
 * Reads hash the key and decode entry index 0.
 */
package com.cydelor.mediacodeclib.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.MainScope
import util.CacheKeyHasher
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 与磁盘缓存相关的操作
 */
internal class DiskCacheAssist(
    dir: String,
    appVersion: Int,
    valueCount: Int,
    maxSize: Int
) {

    val TAG = "DiskCacheAssist"

    val diskLruCache: DiskLruCache by lazy {
        // maxSize is in megabytes. For example, 121 gives 126,877,696 bytes. A value of 2048 or
        // more overflows Int.
        DiskLruCache.open(File(dir), appVersion, valueCount, maxSize * 1024 * 1024)
    }

    val writerExecutors: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    val readerExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * Holds the keys of writes still in progress. The flush step skips flushing while this list is
     * non-empty.
     */
    val queueWriteTask: CopyOnWriteArrayList<Int> by lazy {
        CopyOnWriteArrayList<Int>()
    }

    private val uiScope by lazy {
        MainScope()
    }

    fun readBitmap(key: String): Bitmap? {
        // The key is hashed before lookup, so callers pass the raw key.
        val key = CacheKeyHasher.hash(key)
        val snapshot = diskLruCache.get(key)
        if (snapshot == null) {
            return null
        }

        val s = System.currentTimeMillis()
        // Only value index 0 is read, matching a valueCount of 1.
        val inputStream = snapshot.getInputStream(0)
        // The stream is closed after decoding. decodeStream returns null for undecodable data.
        val bit = inputStream.use { BitmapFactory.decodeStream(it) }
        Log.d(TAG, "read bitmap cost ${System.currentTimeMillis() - s}")
        return bit
    }

}
