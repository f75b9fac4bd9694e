/*
 * Singleton that tracks in-flight calls by key and holds a list of deferred download requests.
 * putCall registers a call, and removeCall drops one and, when fewer than maxConcurrent calls
 * remain, takes the oldest queued RQModel and starts it. startRequest either downloads straight
 * from a known URL or first asks ServerRequestManager for one. Failures are reported through
 * ResourceStateManager and the request's own listener.
 */
package com.calnonex.res.component.rq

import android.text.TextUtils
import android.util.Log
import com.cydelor.common.utils.Logger
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.res.component.ResourceStateManager
import com.calnonex.res.component.request.ServerRequestManager
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * @Desc 下载资源请求队列控制
 */
class RequestQueueManager private constructor() {

    val tag = "RequestQueueManager"
    private val lock = Any()
    /**
     * Insertion-ordered map of calls keyed by the caller's key; its size is what isUnderLimit
     * compares with maxConcurrent.
     */
    private val pendingCalls = LinkedHashMap<String, Call<ResponseBody>>()
    private val requestQueue = mutableListOf<RQModel>()
    private var maxConcurrent = 5
    private var queueLimit = 10

    private fun isUnderLimit(): Boolean {
        return pendingCalls.size < maxConcurrent
    }

    /**
     * Called from removeCall while the lock is already held; Kotlin synchronized is reentrant, so
     * taking it again here does not block. removeFirst makes the queue first-in, first-out.
     */
    private fun startNextRequest() {
        if (requestQueue.isNotEmpty()) {
            synchronized(lock) {
                val nextRequest = requestQueue.removeFirst()
                startRequest(nextRequest)
            }
        }
    }

    private fun startRequest(requestModel: RQModel) {
        Log.d(tag, "startRequest: startRequest")
        // With no resource name there is nothing to key the state on, so PARAMS_ERROR is recorded
        // under an empty name before the listener is told.
        if (TextUtils.isEmpty(requestModel.resName)) {
            ResourceStateManager.getInstance().setResDownloadState(
                requestModel.context,
                "",
                ResourceDownloadState.PARAMS_ERROR
            )
            requestModel.downloadListener?.onFail(
                ResourceDownloadState.PARAMS_ERROR,
                "resName parse error"
            )
            return
        }
        // When no resource component is registered, the request ends here without any callback.
        val resComponent =
            ComponentFactory.getInstance().getResComponent()
                ?: return
        if (!TextUtils.isEmpty(requestModel.downloadUrl)) {
            resComponent.downloadResLimited(
                requestModel.downloadUrl!!,
                requestModel.context,
                requestModel.resName,
                requestModel.resTypeId,
                requestModel.downloadListener
            )
        } else {
            // The first lambda handles a failed lookup and the second receives the resolved
            // address.
            ServerRequestManager.getInstance().requestResDownloadUrl(
                requestModel.context,
                requestModel.resTypeId,
                requestModel.resName,
                requestModel.packageLevel,
                { err ->
                    Logger.debug(tag, "downloadRes fail:$err")
                    ResourceStateManager.getInstance().setResDownloadState(
                        requestModel.context,
                        requestModel.resName,
                        ResourceDownloadState.NETWORK_ERROR
                    )
                    requestModel.downloadListener?.onFail(
                        ResourceDownloadState.NETWORK_ERROR,
                        "network error"
                    )
                },
                {
                    // An empty address from the server means the resource does not exist; only the
                    // listener hears of it, and no state is recorded.
                    if (TextUtils.isEmpty(it)) {
                        requestModel.downloadListener?.onFail(
                            ResourceDownloadState.RESOURCE_NOT_EXIST,
                            "network error"
                        )
                    } else {
                        Logger.debug(tag, "downloadRes success:$it")
                        resComponent.downloadResLimited(
                            it!!,
                            requestModel.context,
                            requestModel.resName,
                            requestModel.resTypeId,
                            requestModel.downloadListener
                        )
                    }

                })
        }
    }

    fun putCall(key: String, call: Call<ResponseBody>) {
        synchronized(lock) {
            pendingCalls[key] = call
        }
    }

    /**
     * Freeing a slot can admit the next request: with maxConcurrent 5, removing one of 5 calls
     * leaves 4, so a queued request starts.
     */
    fun removeCall(callMd5: String) {
        synchronized(lock) {
            pendingCalls.remove(callMd5)
            if (isUnderLimit()) {
                startNextRequest()
            }
        }
    }

    companion object {
        private val instance = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * JVM class initialization creates the single instance once and thread-safely, on first
     * access.
     */
    private object SingletonHolder {
        val holder = RequestQueueManager()
    }
}
