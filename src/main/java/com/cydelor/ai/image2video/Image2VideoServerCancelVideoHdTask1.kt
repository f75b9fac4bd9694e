/*
 * Cancels an HD video task by id, signs the call with the secret and the current second, and
 * forwards the Retrofit response or any thrown error to the callback. It reports through
 * onCancelVideoHdResponse and onCancelVideoHdFailure, so the callback can tell HD cancellations
 * apart from ordinary task cancellations.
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

internal suspend fun Image2VideoServer.runCancelVideoHdTask(
    secret: String,
    taskId: String,
    accessKey: String,
    context: Context,
) {
    // Errors thrown while building the body also reach onCancelVideoHdFailure. If callback is not
    // an AiVideoCallback, the outcome is only logged.
    runCatching {
        val timestamp = System.currentTimeMillis() / 1000
        // The token argument comes from the server's deviceToken property, which is read once for
        // each request.
        val token = appKey

        val crypt = CacheUtils.md5("$secret$timestamp")

        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("Image2VideoServer", "cancelVideoHdTask paramsObject :$paramsObject")

        val paramsBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        service.cancelVideoHdTask(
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
        Log.d("Image2VideoServer", "cancelVideoHdTask onResponse : $response,body:${response.body()}")
        (callback as? AiVideoCallback)?.onCancelVideoHdResponse(response)
    }.onFailure { t: Throwable ->
        Log.d("Image2VideoServer", "cancelVideoHdTask onFailure : $t")
        (callback as? AiVideoCallback)?.onCancelVideoHdFailure(t)
    }
}
