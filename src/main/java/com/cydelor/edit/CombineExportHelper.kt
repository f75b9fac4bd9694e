package com.cydelor.edit

import android.graphics.Bitmap
import android.graphics.Point
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.slide.SlidePlayer
import com.calnonex.component.base.component.player.IExportCallback
import com.calnonex.component.base.component.player.IPlayerManager
import com.cydelor.base.constance.Const
import com.cydelor.base.util.FileUtil
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.Logger
import export.ExportHelper
import java.io.File

/**
 * The editor's save: prepareExport takes the editor's player (with the watermark the editor left
 * on it) and the cover frame; the save page then has the player export the template into the app's
 * save folder and copies the video into the shared Movies through the media store. Progress (0 to
 * 100) and the saved path (null when the export failed) come on the main thread.
 */
object CombineExportHelper : ExportHelper {
    private const val TAG = "CombineExportHelper"
    private var player: IPlayerManager? = null
    private var cover: Bitmap? = null
    private var templateGroup = ""
    private var templateId = ""
    private var exporting = false
    private val main = Handler(Looper.getMainLooper())

    fun prepareExport(group: String, templateId: String, player: IPlayerManager, cover: Bitmap?) {
        templateGroup = group
        this.templateId = templateId
        this.player = player
        this.cover = cover
    }

    override fun bindTarget(view: ImageView) {
        view.setImageBitmap(cover)
    }

    override fun getResolution(): Point = player?.getSlideResolution() ?: Point(720, 1280)

    override fun saveVideo(onProgress: (Float) -> Unit, onFinish: (String?) -> Unit) {
        val player = player ?: return onFinish(null)
        val context = AppContext.get()
        val name = "VID_" + System.currentTimeMillis() + ".mp4"
        val exportPath = File(Const.getSaveDir(context, true), name).absolutePath
        player.setExportCallback(object : IExportCallback {
            override fun onExportStart() {
                main.post { onProgress(0f) }
            }

            override fun onExportProgress(progress: Float) {
                main.post { if (exporting) onProgress(progress * 100) }
            }

            // Runs on the engine's thread: the copy into Movies is done there too.
            override fun onExportFinish(success: Boolean, path: Int) {
                val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                val target = File(movies, name).absolutePath
                val saved = success && FileUtil.insertImage(context, exportPath, target, 0, "video/mp4") != null
                Logger.debug(TAG, "export of $templateGroup/$templateId to $exportPath: $success, saved: $saved")
                main.post {
                    if (!exporting) return@post
                    exporting = false
                    release()
                    onFinish(if (saved) target else null)
                }
            }

            override fun onExportCancel() {
                main.post { exporting = false }
            }

            override fun onSlideExportErrorInfo(slidePlayer: SlidePlayer, code: Int, description: String) {
                Logger.debug(TAG, "export error $code: $description")
            }

            override fun onSlideExportFailure(slidePlayer: SlidePlayer, code: Int) {
                Logger.debug(TAG, "export failed: $code")
                main.post {
                    if (!exporting) return@post
                    exporting = false
                    release()
                    onFinish(null)
                }
            }
        })
        exporting = true
        player.startExport(exportPath)
    }

    override fun onBackPressed(): Boolean {
        if (!exporting) return false
        exporting = false
        player?.cancelExport()
        release()
        return true
    }

    private fun release() {
        player = null
        cover = null
    }
}
