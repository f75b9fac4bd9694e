/*
 * Sends a signed query for a GX AI video task and hands the outcome to the server's callback. The
 * sign, the JSON body and the service call all run inside runCatching. Any exception there,
 * including cancellation of the calling coroutine, is reported through onFailure rather than
 * thrown.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun Image2VideoServer.queryGXAiVideoTask(
    salt: String,
    taskId: String,
    token: String,
    ctx: Context,
) {
    val result = runCatching {
        // The timestamp is in seconds, not milliseconds. The same value is sent as a header and
        // appended to salt for the sign, so salt "s" at second 1234 signs "s1234".
        val curSecond = System.currentTimeMillis() / 1000
        val sign = CacheUtils.md5(salt + curSecond)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("Image2VideoServer", "queryGXAiVideoTask paramsObject :$paramsObject")
        val jsonBody: RequestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        service
            .queryGXAiVideo(
                token,
                curSecond.toString(),
                ctx.packageName,
                versionCode.toString(),
                appKey,
                sign,
                true,
                jsonBody,
            )
    }
    result.onSuccess { response ->
        Log.d("Image2VideoServer", "queryGXAiVideoTask onResponse : $response,body:${response.body()}")
        // If callback is null, delivery is skipped. If it is another type, this cast throws
        // ClassCastException outside runCatching, so the exception reaches the caller.
        val callback = callback as AiVideoCallback?
        callback?.onResponse(response)
    }
    result.onFailure { throwable ->
        Log.d("Image2VideoServer", "queryGXAiVideoTask onFailure : $throwable")
        val callback = callback as AiVideoCallback?
        callback?.onFailure(throwable)
    }
}
