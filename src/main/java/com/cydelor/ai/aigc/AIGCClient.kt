package com.cydelor.ai.aigc

import android.content.Context
import android.util.Log
import com.cydelor.ai.aigc.style.AIGCTask
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.downloader.Downloader

/**
 * Makes the AIGC tasks (AI photo styles, face fusion, enhance, expand): each gets an AIGCServer
 * over the shared API service, downloads its result when the request names a folder, and is kept
 * under the request's key until it ends (state 8).
 */
class AIGCClient(private val context: Context, host: String) : AiEngine(context, host) {

    override fun createTask(request: AiRequest): BaseFaceTask {
        val service = apiService ?: createApiService(host).also { apiService = it }
        val autoDownload = !request.saveDir.isNullOrEmpty()
        if (autoDownload && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }
        val task = AIGCTask(context)
        task.configure(
            AIGCServer(context, service),
            request.resId,
            request.extensionParams,
            autoDownload,
            downloader,
            request.saveDir,
            request.userId,
            request.serviceSecret,
            0,
            "",
            0L,
            0,
        )
        if (interceptors.isNotEmpty()) {
            task.addInterceptors(interceptors)
        }
        val key = request.taskKey
        task.progressCallback2 = { state, _ ->
            if (state >= 8) taskMap.remove(key)
        }
        taskMap[key] = task
        Log.d("AIGCClient", "New task $key")
        return task
    }
}
