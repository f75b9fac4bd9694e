/*
 * Compresses a video, then generates a thumbnail for the result, stores both paths on a
 * StaticElement and reports success or failure through an optional callback on the main thread.
 * run passes the source path, the info and element.duration to VideoCompressor.compress. The
 * compressor's callback receives the output path. Thumbnail generation is then submitted to
 * ThreadPool. Its onSuccess writes the element fields and reports true.
 */
package com.lanbetec.video

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.base.executors.threadpool.task.Task
import com.cydelor.base.other.VideoThumbUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import video.VideoInfo2

class CompressVideoAction(
    private val context: Context,
    private val path: String,
    private val info: VideoInfo2,
    private val element: StaticElement,
    private val callback: ((Boolean) -> Unit)?
) {

    suspend fun run() {
        VideoCompressor.compress(context, path, info, element.duration, f@ { outputPath ->
            if (context is Activity && (context.isDestroyed || context.isFinishing)) return@f
            // A null path also counts as empty, so the null that compress sends when it has no
            // context ends up here as false.
            if (TextUtils.isEmpty(outputPath)) {
                GlobalScope.launch(Dispatchers.Main) {
                    callback?.invoke(false)
                }
                return@f
            }
            ThreadPool.submit(object : Task<String?>("generateVideoThumb") {
                override fun onSuccess(result: String?) {
                    GlobalScope.launch(Dispatchers.Main) {
                        // Both fields are set on the main thread just before callback(true), so
                        // the callback sees the thumbnail path and the clip path already stored.
                        element.localVideoThumbPath = result
                        element.localImageEffectPath = outputPath
                        callback?.invoke(true)
                    }
                }

                override fun run(): String? {
                    return VideoThumbUtils.generateVideoThumb(context, outputPath)
                }
            })
        })
    }
}
