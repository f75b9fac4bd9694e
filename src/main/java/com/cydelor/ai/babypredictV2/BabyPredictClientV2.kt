/*
 * Builds and caches baby-prediction tasks on top of AiEngine. createTask makes a BabyPredictTaskV2
 * and wires it to a BabyPredictServerV2 that wraps the engine's API service. It hands the task the
 * request fields and a Downloader, attaches any registered interceptors and a state listener, and
 * stores the task under the request's taskId. The service and downloader are shared across tasks
 * once created.
 */
package com.cydelor.ai.babypredictV2

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.downloader.Downloader

class BabyPredictClientV2 : AiEngine {


    private val context : Context
    /**
     * 当前类唯一构造方法
     */
    constructor(mContext : Context, host : String) :super(mContext,host){
        this.context = mContext
    }


    override fun createTask(aiFaceInitParam: AiRequest): BaseFaceTask {
        val aProcessTaskImpl = BabyPredictTaskV2(context)
        // The API service and downloader are created on first use and saved on the engine, so
        // every later task reuses those same instances.
        val service = apiService?.run { this } ?: createApiService(host).apply { apiService = this}

        val localDownloader = downloader?.run { this } ?: Downloader(connectTimeout, readTimeout).apply { downloader = this}

        aProcessTaskImpl.configure(
            BabyPredictServerV2(context , service),
            aiFaceInitParam.urls,
            aiFaceInitParam.extensionParams["token"].orEmpty(),
            aiFaceInitParam.extensionParams["skinType"].orEmpty(),
            aiFaceInitParam.extensionParams["gender"].orEmpty(),
            aiFaceInitParam.resId,
            true,
            localDownloader,
            aiFaceInitParam.saveDir,
            aiFaceInitParam.userId,
            aiFaceInitParam.serviceSecret,
            aiFaceInitParam.userLevel
        )
        // Interceptors are only passed on when at least one is registered.
        if (interceptors.size > 0) {
            aProcessTaskImpl.addInterceptors(interceptors)
        }
        // The listener must be set before the task runs, or its state changes are not logged.
        aProcessTaskImpl.callback = stateChangeListener // 监听 Task 状态
        // Cache task
        val key = aiFaceInitParam.taskKey
        taskMap.put(key, aProcessTaskImpl)
        Log.d("BabyPredictClientV2", "New task $key")
        return aProcessTaskImpl
    }

    /**
     * 监听 Task 状态，任务结束时输出日志
     */
    private val stateChangeListener = fun(state: Int, task: BabyPredictTaskV2) {
        // States of 7 and above count as finished; the listener only logs, and nothing is removed
        // from tasks here.
        if (state >= 7) {
            Log.d("BabyPredictClientV2", "Remove task ${task.taskId}_${task.cacheKey}")
        }
    }

}
