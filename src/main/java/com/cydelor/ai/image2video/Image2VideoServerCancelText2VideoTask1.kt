/*
 * Cancels a text-to-video task by id through cancelText2VideoTask, using the same sign-and-send
 * flow as the other cancel helpers. The result is reported to the callback through
 * onCancelTaskResponse or onCancelTaskFailure.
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

internal suspend fun Image2VideoServer.runCancelText2VideoTask(
    secret: String,
    taskId: String,
    accessKey: String,
    context: Context,
) {
    runCatching {
        val timestamp = System.currentTimeMillis() / 1000
        val token = appKey

        // The signature input is the secret with the seconds timestamp appended as decimal text,
        // so secret "abc" at second 12 gives "abc12".
        val crypt = CacheUtils.md5("$secret$timestamp")

        val paramsObject = JSONObject()
        // A failed put is only printed, so the request is still sent, just without the taskId
        // field.
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("Image2VideoServer", "cancelText2VideoTask paramsObject :$paramsObject")

        val paramsBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        service.cancelText2VideoTask(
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
        Log.d("Image2VideoServer", "cancelText2VideoTask onResponse : $response,body:${response.body()}")
        (callback as? AiVideoCallback)?.onCancelTaskResponse(response)
    }.onFailure { t: Throwable ->
        Log.d("Image2VideoServer", "cancelText2VideoTask onFailure : $t")
        (callback as? AiVideoCallback)?.onCancelTaskFailure(t)
    }
}
