/*
 * Builds a SwapFaceTask for each request and starts it with a new SwapFaceServer and the request's
 * urls, user, style and count values. The task is then registered in taskMap under the request's
 * taskId. The API service and the Downloader are created lazily and shared by later tasks. The
 * state listener logs and removes the task from taskMap once it reaches state 7 or higher.
 */
package com.cydelor.ai.swapface

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.downloader.Downloader

/**
 *  AI Client
 */
class SwapFaceClient(private val mContext: Context, host: String) : AiEngine(mContext, host) {

    override fun createTask(aiFaceInitParam: AiRequest): BaseFaceTask {
        val task = SwapFaceTask(mContext)
        if (apiService == null) {
            apiService = createApiService(host)
        }
        // A Downloader is only created for downloadable requests, but once it exists every later
        // task gets it, even non-downloadable ones.
        val autoDownload = !aiFaceInitParam.saveDir.isNullOrEmpty()
        if (autoDownload && downloader == null) {
            downloader = Downloader((connectTimeout), (readTimeout))
        }
        task.start(
            SwapFaceServer(mContext, apiService!!),
            listOf(aiFaceInitParam.resId),
            autoDownload,
            downloader,
            aiFaceInitParam.saveDir,
            aiFaceInitParam.userId,
            aiFaceInitParam.serviceSecret,
            aiFaceInitParam.userLevel
        )
        if (interceptors.isNotEmpty()) {
            task.addInterceptors(interceptors)
        }
        task.callback = stateChangeListener
        taskMap[aiFaceInitParam.taskKey] = task
        Log.d("AIGCClient", "New task ${aiFaceInitParam.taskKey}")
        return task
    }

    private val stateChangeListener = { state: Int, task: SwapFaceTask ->
        if (state >= 7) {
            Log.d("AIGCClient", "Remove task ${task.urls}_${task.cacheKey}")
            taskMap.values.remove(task)
        }
    }

}
