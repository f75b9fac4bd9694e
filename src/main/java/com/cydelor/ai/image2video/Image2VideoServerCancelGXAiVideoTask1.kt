/*
 * Asks the service to cancel one task by id and hands the outcome to the server's callback.
 * Building the request and making the suspending call both run inside runCatching, so any
 * exception thrown on the way goes to the failure callback rather than to the caller.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import sign.CacheUtils

internal suspend fun Image2VideoServer.runCancelGXAiVideoTask(
    secret: String,
    taskId: String,
    accessKey: String,
    context: Context,
) {
    runCatching {
        val start = System.currentTimeMillis()

        // The timestamp is in whole seconds, so 12,345 ms becomes 12. Because it is read once, the
        // signature and the timestamp argument always carry the same value.
        val timestamp = System.currentTimeMillis() / 1000
        val token = appKey

        val crypt = CacheUtils.md5("$secret$timestamp")

        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("Image2VideoServer", "cancelGXAiVideoP2VTask paramsObject :$paramsObject")

        val paramsBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        // Retrofit returns non-2xx statuses as a Response rather than throwing, so those still
        // reach onCancelTaskResponse; only thrown errors reach onCancelTaskFailure.
        service.cancelGXAiVideoTask(
            accessKey,
            timestamp.toString(),
            context.packageName,
            versionCode.toString(),
            token,
            crypt,
            true,
            paramsBody
        )
    }.onSuccess { response: Response<*> ->
        Log.d("Image2VideoServer", "cancelGXAiVideoP2VTask onResponse : $response,body:${response.body()}")
        (callback as? AiVideoCallback)?.onCancelTaskResponse(response)
    }.onFailure { t: Throwable ->
        Log.d("Image2VideoServer", "cancelGXAiVideoP2VTask onFailure : $t")
        (callback as? AiVideoCallback)?.onCancelTaskFailure(t)
    }
}
