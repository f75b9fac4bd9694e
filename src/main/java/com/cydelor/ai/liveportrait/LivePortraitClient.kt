/*
 * Creates live-portrait tasks: it lazily sets up the shared service and, when a request needs it,
 * a downloader. It binds each new task to a fresh LivePortraitServer and stores the task in the
 * task map under the request's task id. A listener attached to every task removes it from the map
 * once its state reaches 7 or more.
 */
package com.cydelor.ai.liveportrait

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.downloader.Downloader

class LivePortraitClient(private val mContext: Context, host: String) : AiEngine(mContext, host) {

    override fun createTask(aiFaceInitParam: AiRequest): BaseFaceTask {
        val task = LivePortraitTask(mContext)
        // The service and downloader are created once and reused by later tasks, and the
        // downloader is created only for a request that needs downloads.
        if (apiService == null) {
            apiService = createApiService(host)
        }
        val autoDownload = !aiFaceInitParam.saveDir.isNullOrEmpty()
        if (autoDownload && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }
        task.init(
            aiFaceInitParam.resId,
            LivePortraitServer(mContext, apiService!!),
            autoDownload,
            downloader,
            aiFaceInitParam.saveDir,
            aiFaceInitParam.userId,
            aiFaceInitParam.serviceSecret,
            aiFaceInitParam.userLevel,
            "",
            aiFaceInitParam.mediaIds.firstOrNull().orEmpty(),
            aiFaceInitParam.ifFace
        )

        if (interceptors.size > 0) {
            task.addInterceptors(interceptors)
        }
        task.callback = _stateChangeListener
        val taskId = aiFaceInitParam.taskKey
        // A second request with the same task id replaces the earlier entry in the map.
        taskMap[taskId] = task
        Log.d("LivePortraitClient", "New task $taskId")
        return task
    }

    private val _stateChangeListener = { state: Int, task: LivePortraitTask -> // 删除任务
        if (state >= 7) {
            // The key is rebuilt from the task's prefix and suffix, so removal only hits the entry
            // when that string equals the id it was stored under in createTask.
            val taskId = task.taskId + "_" + task.cacheKey
            taskMap.remove(taskId)
            Log.d("LivePortraitClient", "Remove task $taskId")
        }
    }

}
