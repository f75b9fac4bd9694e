package com.cydelor.ai.base

import android.content.Context
import com.cydelor.ai.downloader.Downloader
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Base of the AI clients: each client makes the tasks of one AI service ([createTask]) against
 * the server at [host], sharing one API service and one downloader, and keeps its running tasks
 * under their keys ([taskMap]).
 */
abstract class AiEngine(context: Context, val host: String) {

    /** The shared API service; a client makes it on its first task. */
    var apiService: AiApiService? = null

    /** The shared result downloader; a client makes it on the first task that downloads. */
    var downloader: Downloader? = null

    /** Timeouts of the API calls and downloads, in seconds. */
    val connectTimeout: Long = 30
    val readTimeout: Long = 60

    /** Hooks handed to each new task. */
    val interceptors = mutableListOf<Interceptor2>()

    /** Running tasks by key. */
    val taskMap = HashMap<String, BaseFaceTask>()

    /** A Retrofit service for the AI server at [host]. */
    fun createApiService(host: String): AiApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(host)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AiApiService::class.java)
    }

    /** Makes the task for [request], registers it under its key and returns it, not started. */
    abstract fun createTask(request: AiRequest): BaseFaceTask

    fun findTask(key: String): BaseFaceTask? = taskMap[key]

    fun removeTask(key: String) {
        taskMap.remove(key)
    }
}
