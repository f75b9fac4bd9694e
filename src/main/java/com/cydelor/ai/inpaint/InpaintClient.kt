/*
 * Creates inpaint tasks for the engine. Each createTask call lazily builds the shared service and,
 * only for requests that need downloads, the shared downloader. It then wires an InpaintServer and
 * the request's settings into a new InpaintTask and records the task in the engine's task map. A
 * listener on every task later drops it from that map.
 */
package com.cydelor.ai.inpaint

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.downloader.Downloader

class InpaintClient(mContext: Context, host: String) : AiEngine(mContext, host) {

    private val context = mContext
    /**
     * One listener is shared by all tasks from this client and runs on each state report.
     */
    private val onStateChange: (state: Int, task: InpaintTask) -> Unit = { state, task ->
        // states from 7 on mean the task is done, so it leaves the task map
        if (state >= 7) {
            val taskId = task.taskId + "_" + task.cacheKey
            taskMap.remove(taskId)
            Log.d("AIGCClient", "Remove task $taskId")
        }
    }

    override fun createTask(aiFaceInitParam: AiRequest): InpaintTask {
        val task = InpaintTask(context)
        if (apiService == null) {
            // Built once from the host and then reused, so the non-null assertion below depends on
            // this step.
            apiService = createApiService(host)
        }
        // Created once, with the engine's timeouts, the first time a request asks for downloading.
        val autoDownload = !aiFaceInitParam.saveDir.isNullOrEmpty()
        if (autoDownload && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }
        task.configure(
            InpaintServer(context, apiService!!), aiFaceInitParam.resId,
            autoDownload, downloader, aiFaceInitParam.saveDir,
            aiFaceInitParam.userId, aiFaceInitParam.serviceSecret, aiFaceInitParam.userLevel
        )
        if (interceptors.size > 0) {
            task.addInterceptors(interceptors)
        }
        task.setStateCallback(onStateChange)
        val taskId = aiFaceInitParam.taskKey
        // A repeated task id replaces the earlier task in the map.
        taskMap[taskId] = task
        Log.d("AIGCClient", "New task $taskId")
        return task
    }


}
