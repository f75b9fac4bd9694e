/*
 * Stores bitmaps as PNG entries in a lazily opened DiskLruCache, with maxSize read as megabytes
 * (121 gives 126,877,696 bytes). Reads hash the key and decode value 0, and asyncReadBitmap does
 * that on the IO dispatcher and answers on the main-thread scope. Writes run one at a time on a
 * single thread that records pending task ids and flushes the journal once none remain.
 */
package com.cydelor.codeclib.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.cydelor.mediacodeclib.cache.DiskLruCache
import util.HashUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class DiskCacheAssist(dir: String, appVersion: Int, valueCount: Int, maxSize: Int) {

    val tag = DiskCacheAssist::class.java.simpleName
    val diskLruCache by lazy {
        DiskLruCache.open(File(dir), appVersion, valueCount, (maxSize * 1024 * 1024).toLong())
    }
    val writerExecutors by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Ids of writes that have been submitted but have not finished; each exit path of a write
     * removes one occurrence of its id.
     */
    val queueWriteTask by lazy { CopyOnWriteArrayList<Int>() }
    private val uiScope by lazy { MainScope() }
    private val readerExecutor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Blocking read on the caller's thread; returns null when the hashed key has no entry or when
     * the stored bytes fail to decode.
     */
    fun readBitmap(key: String): Bitmap? {
        val lruKey = HashUtil.hash(key)
        val snapshot = diskLruCache.get(lruKey)
        snapshot?.let {
            val t1 = System.currentTimeMillis()
            val bitmap = it.getInputStream(0).use { stream -> BitmapFactory.decodeStream(stream) }
            val cost = System.currentTimeMillis() - t1
            Log.d(tag, "read bitmap cost $cost")
            return bitmap
        }
        return null
    }

    fun asyncReadBitmap(key: String, onSuccess: (bitmap: Bitmap) -> Unit = {}, onError: (e: Exception) -> Unit = {}) {
        var bitmap: Bitmap? = null
        // The result comes back on the main thread, so callbacks may touch views; a missing or
        // undecodable entry goes to onError as a NullPointerException.
        uiScope.launch {
            val readJob = async(Dispatchers.IO) {
                bitmap = readBitmap(key)
            }
            readJob.join()
            if (bitmap != null) {
                onSuccess(bitmap!!)
            } else {
                onError(NullPointerException("null bitmap"))
            }
        }
    }

    private fun writeBitmap(key: String, bitmap: Bitmap, taskId: Int, onComplete: () -> Unit = {}, onError: (e: Exception) -> Unit = {}) {
        queueWriteTask.add(taskId)
        // Runs on the single writer thread, so this class's edits and flushes never overlap each
        // other.
        writerExecutors.submit {
            val lruKey = HashUtil.hash(key)
            try {
                Log.d(tag, "start write")
                val t1 = System.currentTimeMillis()
                // With no editor the task is dropped, and nothing is written or flushed.
                val editor = diskLruCache.edit(lruKey) ?: run {
                    queueWriteTask.remove(taskId)
                    return@submit
                }
                val os = editor.newOutputStream(0)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                os.flush()
                os.close()
                editor.commit()
                val encodeCost = System.currentTimeMillis() - t1
                Log.d(tag, "write encode cost $encodeCost")
                queueWriteTask.remove(taskId)
                onComplete()
            } catch (e: Exception) {
                queueWriteTask.remove(taskId)
                onError(e)
            }
            // After shutdown the running task closes the cache instead of flushing it.
            if (writerExecutors.isShutdown) {
                diskLruCache.close()
                return@submit
            }
            // Flush the journal only once no other write is pending
            if (queueWriteTask.size == 0) {
                val t2 = System.currentTimeMillis()
                diskLruCache.flush()
                val flushCost = System.currentTimeMillis() - t2
                Log.d(tag, "flush cost $flushCost ")
            }
        }
    }

}
