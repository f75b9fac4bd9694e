package com.cydelor.ai.facefusion.photoswap

import android.content.Context
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.facefusion.FaceFusionServer
import com.cydelor.ai.facefusion.faceFusionApi

/**
 * Makes the photo face swap tasks (TencentPhotoFaceSwapTask) against the face driven service and
 * keeps each under its project and model id until it is reset (stage 8).
 */
class PhotoSwapClient(private val context: Context) {

    private val tasks = HashMap<String, TencentPhotoFaceSwapTask>()
    private var downloader: Downloader? = null

    private val stateListener = { state: Int, task: TencentPhotoFaceSwapTask ->
        if (state >= 7) tasks.values.remove(task)
    }

    fun getTask(projectId: String?, modelId: String?): TencentPhotoFaceSwapTask? = tasks["${projectId}_${modelId}"]

    /**
     * A new task on the service at [host], set up and kept, not started. Its requests carry the
     * sign key; -1 as level lets startSwap's running flag decide.
     */
    fun createTask(
        projectId: String?, modelId: String?, templateId: String?, signKey: String, autoDownload: Boolean,
        saveDir: String?, host: String
    ): TencentPhotoFaceSwapTask {
        if (autoDownload && downloader == null) downloader = Downloader(30, 300)
        val task = TencentPhotoFaceSwapTask(context)
        task.setup(FaceFusionServer(faceFusionApi(host, mapOf("sign" to signKey))), projectId ?: "", modelId ?: "",
            templateId, autoDownload, downloader, saveDir, -1)
        task.progressCallback3 = stateListener
        tasks["${projectId}_${modelId}"] = task
        return task
    }
}
