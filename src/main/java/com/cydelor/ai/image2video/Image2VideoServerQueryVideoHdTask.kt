/*
 * Queries the HD-video result for a task by id, using the same signed-request steps as the other
 * task queries. Results are routed to onVideoHdResponse and onVideoHdFailure instead of onResponse
 * and onFailure, so one AiVideoCallback can tell HD replies apart from ordinary task replies.
 * Failures from signing, body building or the service call are all captured by runCatching.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun Image2VideoServer.queryVideoHdTask(
    salt: String,
    taskId: String,
    ifTest: Boolean,
    token: String,
    ctx: Context,
) {
    val result = runCatching {
        val curSecond = System.currentTimeMillis() / 1000
        // The sign covers salt followed by the decimal seconds, for example "s" and 1234 give
        // "s1234". The same curSecond string is sent alongside, so both values must come from this
        // one reading.
        val sign = CacheUtils.md5(salt + curSecond)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
            if (ifTest) {
                paramsObject.put("ifTest", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("Image2VideoServer", "queryVideoHdTask paramsObject :$paramsObject")
        val jsonBody: RequestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        service
            .queryVideoHd(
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
        Log.d("Image2VideoServer", "queryVideoHdTask onResponse : $response,body:${response.body()}")
        // A successful call delivers the whole response, so the callback must check its status and
        // body itself.
        val callback = callback as AiVideoCallback?
        callback?.onVideoHdResponse(response)
    }
    result.onFailure { throwable ->
        Log.d("Image2VideoServer", "queryVideoHdTask onFailure : $throwable")
        val callback = callback as AiVideoCallback?
        callback?.onVideoHdFailure(throwable)
    }
}
