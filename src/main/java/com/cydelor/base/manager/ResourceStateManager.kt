package com.cydelor.base.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.ResourceState
import com.cydelor.common.utils.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Keeps the download state of each resource id and downloads template packages. A template's
 * package (packageUrl) unpacks into its layerPath (TemplateItem.ensureLocalPath); a finished
 * download posts the template's resId on "success_id".
 */
class ResourceStateManager private constructor() {

    private val states = ConcurrentHashMap<String, ResourceState>()
    private val worker = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The recorded state of [resId], or null when nothing was recorded yet. */
    fun getState(resId: String): ResourceState? = states[resId]

    fun setState(resId: String, state: ResourceState) {
        states[resId] = state
    }

    /**
     * Off the main thread, removes what a failed or broken-off download of the template left in
     * its folder (so it is not taken for a template on disk), then runs [callback] on the main
     * thread.
     */
    fun checkResource(templateItem: TemplateItem, context: Context, callback: () -> Unit) {
        val resId = templateItem.resId.toString()
        templateItem.ensureLocalPath(context)
        val dir = templateItem.layerPath
        worker.execute {
            val state = states[resId]
            if (dir != null && (state == ResourceState.FAILED || state == ResourceState.UN_ZIP)) {
                File(dir).deleteRecursively()
                ResourceDownloader.zipFileOf(resId, File(dir)).delete()
                states.remove(resId)
            }
            mainHandler.post(callback)
        }
    }

    /**
     * Downloads the template's package from the content server and unpacks it into its layerPath.
     * Posts on the main thread, each with the resId or a percent: "template_start_download" when
     * the request goes out, "progress_id" while the package is written, "success_id" when it is
     * unpacked and "failed_id" when any step fails. A download of the same id already running is
     * not started again.
     */
    fun download(templateItem: TemplateItem, context: Context) {
        val resId = templateItem.resId.toString()
        templateItem.ensureLocalPath(context)
        val dir = templateItem.layerPath
        val url = templateItem.packageUrl
        if (dir == null || url.isNullOrEmpty()) {
            Logger.error(TAG, "download $resId: no package url or local path")
            setState(resId, ResourceState.FAILED)
            postEvent("failed_id", resId)
            return
        }
        if (states[resId] == ResourceState.DOWNLOADING) {
            return
        }
        setState(resId, ResourceState.DOWNLOADING)
        postEvent("template_start_download", resId)
        ServerRequestManager.getInstance().downloadZip(context, resId, url, { _, state, error ->
            setState(resId, state)
            Logger.error(TAG, "download $resId: $error")
            postEvent("failed_id", resId)
        }) { response ->
            worker.execute {
                val downloader = ResourceDownloader.get()
                val zip = downloader.downloadZip(resId, response, dir) { postEvent("progress_id", it.toString()) }
                if (zip == null) {
                    postEvent("failed_id", resId)
                    return@execute
                }
                File(dir).deleteRecursively()
                downloader.unzip(resId, zip, File(dir), { postEvent("success_id", resId) }, { postEvent("failed_id", resId) })
            }
        }
    }

    private fun postEvent(key: String, value: String) {
        mainHandler.post { LiveEventBus.get<String>(key).post(value) }
    }

    companion object {
        private const val TAG = "ResourceStateManager"

        @JvmField
        val instance = ResourceStateManager()

        @JvmStatic
        fun getInstance(): ResourceStateManager = instance
    }
}
