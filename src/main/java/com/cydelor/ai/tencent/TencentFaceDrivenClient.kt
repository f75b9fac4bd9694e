/*
 * Creates and tracks face-driven tasks that share one signed Retrofit service and, when asked, one
 * Downloader. Each outgoing HTTP request passes through signRequest, which adds a time-based
 * signature and identity headers. createTask wires a new task to the service, downloader,
 * listeners and a state callback, then stores it under a key built from its three ids. That
 * callback drops the task from the map once its state reaches 7 or above, so getTask only finds
 * tasks that have not reached such a state.
 */
package com.cydelor.ai.tencent

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.Interceptor2
import com.cydelor.ai.downloader.Downloader
import com.cydelor.common.utils.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import sign.CacheUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class TencentFaceDrivenClient private constructor(
    private val context: Context,
    private val host: String
) {

    private val packageName = context.packageName

    /**
     * Built on the first createTask and reused afterwards, so its signing key and user id come
     * from that first call.
     */
    private var service: TencentDrivenService? = null

    /**
     * Created only when a task asks for autoDownload, then shared by every later task.
     */
    private var downloader: Downloader? = null

    /**
     * Keyed by taskKey; ConcurrentHashMap lets stateListener removals and getTask lookups run
     * without extra locking.
     */
    private val tasks = ConcurrentHashMap<String, TencentFaceDrivenTask>()

    /**
     * Milliseconds: 60 s for HTTP connect, read and write, 300 s for downloads.
     */
    private var httpTimeout: Long = 60000
    private var downloadTimeout: Long = 300000

    private val listeners = mutableListOf<Interceptor2>()

    class TencentFaceDrivenClientBuilder(private val context: Context, private val host: String) {

        private var httpTimeout: Long = 60000
        private var downloadTimeout: Long = 300000

        private val listeners = mutableListOf<Interceptor2>()


        // Stored in milliseconds, e.g. 30 with SECONDS becomes 30000.
        fun setHttpTimeout(timeout: Long, unit: TimeUnit): TencentFaceDrivenClientBuilder {
            this.httpTimeout = unit.toMillis(timeout)
            return this
        }

        fun setDownloadTimeout(timeout: Long, unit: TimeUnit): TencentFaceDrivenClientBuilder {
            this.downloadTimeout = unit.toMillis(timeout)
            return this
        }

        // Uses the application context so the client never holds a shorter-lived one; timeouts and
        // listeners are copied after construction because the constructor takes only context and
        // host.
        fun build2(): TencentFaceDrivenClient {
            return TencentFaceDrivenClient(context.applicationContext, host).also {
                it.httpTimeout = this.httpTimeout
                it.downloadTimeout = this.downloadTimeout
                it.listeners.addAll(this.listeners)
            }
        }

    }

    /**
     * Any state of 7 or above removes the task, after which getTask returns null for its ids.
     */
    private val stateListener = fun(state: Int, task: TencentFaceDrivenTask) {
        if (state >= 7) {
            val key = taskKey(task.projectId, task.modelId, task.templateId)
            tasks.remove(key)
            Log.d("TencentFaceDrivenClient", "Remove task $key")
        }
    }

    /**
     * All three OkHttp timeouts use httpTimeout, and every request is signed by signRequest before
     * it is sent.
     */
    private fun createService(host: String, signKey: String, userId: String):
            TencentDrivenService {
        val client = OkHttpClient.Builder()
            .connectTimeout(httpTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(httpTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(httpTimeout, TimeUnit.MILLISECONDS)
            .addInterceptor { chain: Interceptor.Chain ->
                signRequest(
                    signKey, this, userId, chain
                )
            }
            .build()
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(TencentDrivenService::class.java)
    }

    /**
     * Timestamp is in seconds; with now = 1000 the sign header is CacheUtils.sign of signKey
     * followed by "1000", and header() replaces any existing value of the same name.
     */
    private fun signRequest(
        signKey: String,
        client: TencentFaceDrivenClient,
        userId: String,
        chain: Interceptor.Chain
    ): Response {
        val now = System.currentTimeMillis() / 1000
        val sign = CacheUtils.sign(signKey + now)
        Logger.debug(
            "tencentFaceDrivenClient createService", "now:" + now
        )
        val newRequest: Request = chain.request().newBuilder()
            .header("sign", sign)
            .header("timeStamp", now.toString())
            .header("version", CacheUtils.getAppVersion(client.context))
            .header("userId", userId)
            .build()
        return chain.proceed(newRequest)
    }

    /**
     * Ids "p", "m", "t" give "p_m_t".
     */
    private fun taskKey(projectId: String, modelId: String, templateId: String): String {
        return "${projectId}_${modelId}_${templateId}"
    }

    fun getTask(projectId: String, modelId: String, templateId: String): TencentFaceDrivenTask? {
        val key = taskKey(projectId, modelId, templateId)
        Log.d("TencentFaceDrivenClient", "Task $key exists? ${tasks.containsKey(key)}")
        return if (tasks.containsKey(key)) {
            tasks[key]
        } else {
            null
        }
    }

    /**
     * Always makes a new task and overwrites any map entry for the same ids. The service must
     * exist before initTask, because FaceDrivenServer wraps it; downloader stays null when
     * autoDownload is false and no earlier task created one.
     */
    fun createTask(
        projectId: String,
        modelId: String,
        templateId: String,
        autoDownload: Boolean,
        signKey: String,
        saveDir: String?,
        disableGlobalDriven: Boolean,
        userId: String
    ): TencentFaceDrivenTask {
        val task = TencentFaceDrivenTask(context)
        if (service == null) {
            service = createService(host, signKey, userId)
        }
        if (autoDownload && downloader == null) {
            downloader = Downloader(httpTimeout, downloadTimeout)
        }
        task.initTask(
            FaceDrivenServer(service!!),
            projectId,
            modelId,
            templateId,
            autoDownload,
            downloader,
            saveDir,
            disableGlobalDriven
        )

        // Every task gets the same client-level listener list.
        if (listeners.size > 0) {
            task.addListeners(listeners)
        }
        task.setStateChangeListener(stateListener)

        val key = taskKey(projectId, modelId, templateId)
        tasks[key] = task
        Log.d("TencentFaceDrivenClient", "New task $key")

        return task
    }

}
