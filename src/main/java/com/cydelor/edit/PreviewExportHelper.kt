package com.cydelor.edit

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.engine.WaterMarkUtils
import com.cydelor.base.engine.createWatermarkParam
import com.cydelor.base.util.FileUtil
import com.cydelor.common.utils.Logger
import export.ExportHelper
import toast.ToastUtil
import java.io.File

/**
 * Exports an AI video result for the save page: the result mp4, with the watermark burned in while
 * one is due, is copied into the device's Movies through the media store, on a worker thread, with
 * its progress and the saved path given back on the main thread.
 */
class PreviewExportHelper(private val activity: Activity) : ExportHelper {
    private var srcPath: String? = null
    private var template: TemplateItem? = null
    private var resolution: Point? = null
    @Volatile
    private var cancelled = false
    private var running = false
    private val main = Handler(Looper.getMainLooper())

    fun prepare(item: TemplateItem?, path: String?, resolution: Point?) {
        template = item
        srcPath = path
        this.resolution = resolution
    }

    /**
     * Starts the export; [onProgress] hears 0 to 1, [onFinish] the saved path. A failed export closes
     * the page. While a watermark is due (createWatermarkParam), it is burned into the video first
     * (WaterMarkUtils); a video that the codec finds no video track in is saved as it is.
     */
    fun startExport(onProgress: (Float) -> Unit, onFinish: (String) -> Unit) {
        val src = srcPath ?: return
        running = true
        val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        val target = File(movies, "VID_" + System.currentTimeMillis() + ".mp4").absolutePath
        main.post { onProgress(0f) }
        val size = resolution ?: Point(720, 1280)
        if (createWatermarkParam(activity, Rect(0, 0, size.x, size.y)) != null) {
            val marked = File(activity.cacheDir, File(target).name).absolutePath
            val transcoder = WaterMarkUtils.createWaterMarkOnVideoByPath(activity, src, marked,
                { onProgress(it / 2) },
                { done -> if (done) copy(marked, target, onProgress, onFinish) else running = false },
                { code, msg ->
                    Logger.debug("PreviewExportHelper", "watermark of $src failed: $code $msg")
                    copy(null, target, onProgress, onFinish)
                })
            if (transcoder != null) return
        }
        copy(src, target, onProgress, onFinish)
    }

    /** Copies [src] into Movies at [target] through the media store; a null [src] fails the save. */
    private fun copy(src: String?, target: String, onProgress: (Float) -> Unit, onFinish: (String) -> Unit) {
        Thread {
            val saved = src?.let { FileUtil.insertImage(activity, it, target, 0, "video/mp4") }
            main.post {
                running = false
                if (cancelled || activity.isFinishing) return@post
                Logger.debug("PreviewExportHelper", "export of template ${template?.resId} to $target: $saved")
                if (saved == null) {
                    ToastUtil.show(activity, R.string.str_save_failed)
                    activity.finish()
                    return@post
                }
                onProgress(1f)
                onFinish(target)
            }
        }.start()
    }

    /** The save page's cover: no frame of the result is decoded here, so the view stays as it is. */
    override fun bindTarget(view: ImageView) = Unit

    override fun getResolution(): Point = resolution ?: Point(720, 1280)

    /** [startExport] for the save page's progress views: progress 0 to 100. */
    override fun saveVideo(onProgress: (Float) -> Unit, onFinish: (String?) -> Unit) =
        startExport({ onProgress(it * 100) }, onFinish)

    /** Cancels a running export; true when one was running. */
    override fun onBackPressed(): Boolean {
        if (!running) return false
        cancelled = true
        return true
    }
}
