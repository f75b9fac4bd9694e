/*
 * Builds inpaint-cleaner tasks for the engine. Each createTask call lazily creates the shared API
 * service, and a downloader for retryable requests. It then configures a new InpaintCleanerTask
 * with a server wrapper and the request fields, attaches interceptors and a state listener, and
 * stores it in tasks under the request's taskId.
 */
package com.cydelor.ai.inpaintcleaner

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.downloader.Downloader

class InpaintCleanerClient(
    private val mContext: Context,
    host: String
) : AiEngine(
    mContext,
    host
) {
    override fun createTask(aiFaceInitParam: AiRequest): BaseFaceTask {
        val task = InpaintCleanerTask(mContext)
        // The service is built once and reused by later tasks, which the apiService!! below
        // depends on.
        if (apiService == null) {
            apiService = createApiService(host)
        }
        // A downloader exists only after a retryable request has arrived, so a non-retryable
        // request may pass null here.
        val autoDownload = !aiFaceInitParam.saveDir.isNullOrEmpty()
        if (autoDownload && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }
        task.configure(
            InpaintCleanerServer(mContext, apiService!!),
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
        Log.d(TAG, "New task ${aiFaceInitParam.taskKey}")
        return task
    }

    companion object {
        private const val TAG = "InpaintCleanerClient"
    }

    /**
     * This listener only logs. States of 7 or more add a line naming the task by urls and
     * cacheKey.
     */
    private val stateChangeListener: (Int, InpaintCleanerTask) -> Unit = { state, task ->
        Log.d(TAG, "State changed. $state")
        if (state >= 7) {
            Log.d(TAG, "Remove task ${task.urls.toString() + "_" + task.cacheKey}")
            taskMap.values.remove(task)
        }
    }
}
