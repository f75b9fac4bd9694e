package com.cydelor.ai.downloader

import android.os.Handler
import android.os.Looper
import com.cydelor.base.net.writeTo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Downloads a result URL into a file on OkHttp's threads; the listener hears each event on the
 * main thread, as the tasks that use it expect. Timeouts are in seconds. A failed request or HTTP
 * error reports its HTTP code (0 for no answer); the partial file is removed.
 */
class Downloader(connectTimeout: Long = 30, readTimeout: Long = 30) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .build()

    private val main = Handler(Looper.getMainLooper())

    fun download(url: String, path: String, target: DownloadListener) {
        val listener = object : DownloadListener {
            override fun onStart() = target.onStart()
            override fun onProgress(progress: Int) { main.post { target.onProgress(progress) } }
            override fun onDownloadFailure(code: Int, error: String?) { main.post { target.onDownloadFailure(code, error) } }
            override fun onFinish(path: String?) { main.post { target.onFinish(path) } }
        }
        listener.onStart()
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            listener.onDownloadFailure(0, e.message)
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailure(0, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body
                    if (!it.isSuccessful || body == null) {
                        listener.onDownloadFailure(it.code, it.message)
                        return
                    }
                    val file = File(path)
                    try {
                        file.parentFile?.mkdirs()
                        body.writeTo(file) { listener.onProgress(it) }
                        listener.onFinish(file.absolutePath)
                    } catch (e: IOException) {
                        file.delete()
                        listener.onDownloadFailure(0, e.message)
                    }
                }
            }
        })
    }
}
