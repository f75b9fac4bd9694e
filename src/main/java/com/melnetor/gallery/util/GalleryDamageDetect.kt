/*
 * Checks gallery pictures on the shared thread pool for files whose header cannot be decoded, and
 * adds their ids to a companion-held set that every instance and contains share. finish or failed
 * is called when the task ends; cancelTasks and release cancel tagged tasks but keep the ids
 * found.
 */
package com.melnetor.gallery.util

import android.content.Context
import android.graphics.BitmapFactory
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.base.executors.threadpool.task.Task
import java.util.Collections

/**
 * Finds the damaged pictures among gallery items (files that cannot be decoded) in the background;
 * the grid leaves out every id found so far (contains).
 */
class GalleryDamageDetect(private val context: Context) {

    fun detectDamage(list: List<PhotoInfo>, finish: () -> Unit, failed: () -> Unit) {
        ThreadPool.submit(object : Task<Unit>(TAG) {
            override fun run() {
                // Videos are skipped; ids are added one by one, so contains can see part of the
                // result before finish runs.
                list.filter { !it.isVideo && isDamaged(it._data) }.forEach { damaged.add(it._id) }
            }

            override fun onSuccess(t: Unit) = finish()

            override fun onFailed(e: Error) = failed()
        })
    }

    fun cancelTasks() = ThreadPool.cancel(TAG)

    fun release() = cancelTasks()

    companion object {
        private const val TAG = "gallery_damage_detect"
        private val damaged: MutableSet<Int> = Collections.synchronizedSet(HashSet())

        @JvmStatic
        fun contains(id: Int): Boolean = damaged.contains(id)

        private fun isDamaged(path: String?): Boolean {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            // Only the header is decoded; a file that yields no positive width and height counts
            // as damaged.
            return bounds.outWidth <= 0 || bounds.outHeight <= 0
        }
    }
}
