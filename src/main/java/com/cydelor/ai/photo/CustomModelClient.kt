/*
 * Creates a CustomModelTask for each request and builds the shared service and downloader only the
 * first time they are needed. It configures each task with the request's identity fields, attaches
 * any engine interceptors, and registers the task in taskMap under the request's taskKey.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.downloader.Downloader

/**
 * Ai custom model client
 */
class CustomModelClient(private val mContext: Context, host: String) :
    AiEngine(mContext, host) {
    /**
     * One listener is shared by every task; for states 7 and above it logs the task's result URL
     * and cache key and removes the task from taskMap.
     */
    private val stateChangeListener: (Int, CustomModelTask) -> Unit = { state, task ->
        if (state >= 7) {
            Log.d("CustomModelClient", "Remove task ${task.taskId}_${task.cacheKey}")
            taskMap.values.remove(task)
        }
    }

    override fun createTask(initParam: AiRequest): BaseFaceTask {
        val task = CustomModelTask(mContext)
        if (apiService == null) {
            apiService = createApiService(host)
        }
        // The downloader is created once, the first time a request needs downloading, and later
        // tasks reuse it.
        if (!initParam.saveDir.isNullOrEmpty() && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }
        task.config(
            AiPhotoServer(mContext, apiService!!),
            initParam.resId,
            initParam.userId,
            initParam.serviceSecret,
            initParam.userLevel,
            initParam.deviceId.orEmpty()
        )
        if (interceptors.size > 0) {
            task.addInterceptors(interceptors)
        }
        task.setProgressCallback(stateChangeListener)
        val taskId = initParam.taskKey
        // A repeated taskId replaces the earlier task in the map.
        taskMap[taskId] = task
        Log.d("CustomModelClient", "New task $taskId")
        return task
    }
}
