package com.cydelor.ai.facefusion

import android.content.Context
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.tencent.FaceDrivenApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Makes the face fusion video tasks (FaceFusionTask) against the face driven service at [host] and
 * keeps each under its project and model id until it is cancelled or released (state 7 or above).
 */
internal class FaceFusionClient(private val context: Context, private val host: String) {

    private val tasks = HashMap<String, FaceFusionTask>()
    private var downloader: Downloader? = null

    private val stateListener = { state: Int, task: FaceFusionTask ->
        if (state >= 7) tasks.values.remove(task)
    }

    fun findTask(projectId: String?, modelId: String?): FaceFusionTask? = tasks["${projectId}_${modelId}"]

    /**
     * A new task, configured and kept, not started. Its requests carry the sign key, the
     * provider type and the play token as headers; -1 as level lets start's running flag decide.
     */
    fun createTask(
        projectId: String?, modelId: String?, templateId: String?, signKey: String, autoDownload: Boolean,
        saveDir: String?, providerType: String, playToken: String
    ): FaceFusionTask {
        if (autoDownload && downloader == null) downloader = Downloader(30, 300)
        val api = faceFusionApi(host, mapOf("sign" to signKey, "provider" to providerType, "playToken" to playToken))
        val task = FaceFusionTask(context)
        task.configure(FaceFusionServer(api), projectId ?: "", modelId ?: "", templateId, autoDownload,
            downloader, saveDir, -1)
        task.callback = stateListener
        tasks["${projectId}_${modelId}"] = task
        return task
    }
}

/** The face driven service at [host]; every request carries [headers]. */
internal fun faceFusionApi(host: String, headers: Map<String, String>): FaceDrivenApi {
    val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            headers.forEach { (name, value) -> request.header(name, value) }
            chain.proceed(request.build())
        }
        .build()
    return Retrofit.Builder().baseUrl(host).client(client)
        .addConverterFactory(GsonConverterFactory.create()).build()
        .create(FaceDrivenApi::class.java)
}
