package com.melnetor.gallery.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.FaceDetector
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.base.executors.threadpool.task.Task

/**
 * Looks for faces in gallery pictures in the background (the platform's FaceDetector on each
 * picture scaled into width x height); the ids with a face are kept (hasFace).
 */
class GalleryFaceDetect(private val context: Context) {
    private val withFace = HashSet<Int>()

    fun detectFace(list: List<PhotoInfo>, width: Int, height: Int, finish: () -> Unit, failed: () -> Unit) {
        ThreadPool.submit(object : Task<Set<Int>>(TAG) {
            override fun run(): Set<Int> = list.filter { !it.isVideo && hasFace(it._data, width, height) }.map { it._id }.toSet()

            override fun onSuccess(t: Set<Int>) {
                withFace.addAll(t)
                finish()
            }

            override fun onFailed(e: Error) = failed()
        })
    }

    fun hasFace(id: Int): Boolean = withFace.contains(id)

    fun cancelTasks() = ThreadPool.cancel(TAG)

    fun release() {
        cancelTasks()
        withFace.clear()
    }

    private fun hasFace(path: String?, width: Int, height: Int): Boolean {
        val source = BitmapFactory.decodeFile(path) ?: return false
        // FaceDetector takes RGB_565 bitmaps of even width
        val scaled = Bitmap.createScaledBitmap(source, width and 1.inv(), height, true).copy(Bitmap.Config.RGB_565, false)
        return FaceDetector(scaled.width, scaled.height, 1).findFaces(scaled, arrayOfNulls(1)) > 0
    }

    companion object {
        private const val TAG = "gallery_face_detect"
    }
}
