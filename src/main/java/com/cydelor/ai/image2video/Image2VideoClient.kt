package com.cydelor.ai.image2video

import android.content.Context
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.downloader.Downloader

/**
 * Makes the image-to-video tasks (AI video, custom AI video): each gets an Image2VideoServer over
 * the shared API service and downloads its video into the request's folder; it is kept under the
 * request's key until it is released (state 8).
 */
class Image2VideoClient(private val context: Context, host: String) : AiEngine(context, host) {

    override fun createTask(request: AiRequest): BaseFaceTask {
        val service = apiService ?: createApiService(host).also { apiService = it }
        if (!request.saveDir.isNullOrEmpty() && downloader == null) {
            downloader = Downloader(connectTimeout, readTimeout)
        }
        val task = Image2VideoTask(context)
        task.downloader = downloader
        task.configure(Image2VideoServer(context, service), request.saveDir, request.userId, request.serviceSecret)
        request.imageToVideoType?.let { task.p2Type = it }
        val key = request.taskKey
        task.progressCallback2 = { state, _ -> if (state >= 8) taskMap.remove(key) }
        taskMap[key] = task
        return task
    }
}
