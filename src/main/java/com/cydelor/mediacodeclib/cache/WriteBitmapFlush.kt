/*
 * Flushes the disk cache journal only when no writes are pending. If the writer executor is shut
 * down, it closes the cache instead.
 */
package com.cydelor.mediacodeclib.cache

import com.cydelor.codeclib.cache.DiskCacheAssist
import android.util.Log

internal class WriteBitmapFlush(
    private val assist: DiskCacheAssist
) : () -> Unit {

    override fun invoke() {
        if (assist.writerExecutors.isShutdown) {
            assist.diskLruCache.close()
            return
        }

        // A later completion can trigger the flush once the queue drains.
        if (assist.queueWriteTask.size != 0) {
            return
        }

        val s = System.currentTimeMillis()
        assist.diskLruCache.flush()
        Log.d(assist.tag, "flush cost ${System.currentTimeMillis() - s} ")
    }
}
