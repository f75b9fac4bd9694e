/*
 * Compresses an image to JPEG at quality 85 as a pool task whose tag finish cancels, then passes
 * the callback the new path, or the original path when compression returns null.
 */
package com.lanbetec

import android.graphics.Bitmap
import com.cydelor.base.executors.threadpool.task.Task
import com.cydelor.base.other.BitmapCompressTool

class CompressTask(private val path: String, private val callback: (String) -> Unit) :
    Task<String>("gallery_compress_media") {
    override fun onSuccess(t: String) {
        callback.invoke(t)
    }

    override fun run(): String {
        return BitmapCompressTool.compress(
            path, Bitmap.CompressFormat.JPEG,
            85, BitmapCompressTool.defaultSize(), true
        ) ?: path
    }
}
