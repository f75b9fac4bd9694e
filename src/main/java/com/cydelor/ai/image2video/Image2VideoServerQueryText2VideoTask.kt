/*
 * Queries a text-to-video task by id with a signed request and reports the result to the
 * callback's onResponse or onFailure. The timestamp, sign and body are built fresh on each call. A
 * call made later therefore carries a newer timestamp and a different sign. Everything up to the
 * service reply runs in runCatching, so those failures end in onFailure rather than propagating.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun Image2VideoServer.queryText2VideoTask(
    salt: String,
    taskId: String,
    ifTest: Boolean,
    token: String,
    ctx: Context,
) {
    val result = runCatching {
        val curSecond = System.currentTimeMillis() / 1000
        val sign = CacheUtils.md5(salt + curSecond)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
            // The ifTest key is added only when the flag is true. With false, the body holds only
            // taskId, as in {"taskId":"abc"}.
            if (ifTest) {
                paramsObject.put("ifTest", true)
            }
        } catch (e: JSONException) {
            // A JSON error is only printed. The request still goes out with whatever fields were
            // already put.
            e.printStackTrace()
        }

        Log.d("Image2VideoServer", "queryText2VideoTask paramsObject :$paramsObject")
        val jsonBody: RequestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        service
            .queryText2Video(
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
        Log.d("Image2VideoServer", "queryText2VideoTask onResponse : $response,body:${response.body()}")
        // The cast accepts null and then skips delivery. Any other callback type throws here, past
        // runCatching.
        val callback = callback as AiVideoCallback?
        callback?.onResponse(response)
    }
    result.onFailure { throwable ->
        Log.d("Image2VideoServer", "queryText2VideoTask onFailure : $throwable")
        val callback = callback as AiVideoCallback?
        callback?.onFailure(throwable)
    }
}
