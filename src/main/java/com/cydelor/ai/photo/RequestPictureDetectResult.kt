/*
 * Checks the result of a picture detection task. It builds a signed request from the secret key
 * and the current time in seconds, then posts taskId as a JSON body through the service. It logs
 * what comes back and reports it to the server's callback, which may be null.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun AiPhotoServer.queryPictureDetectTask(
    secretKey: String,
    taskId: String,
    accessToken: String,
    context: Context
) {
    runCatching {
        val signTime = System.currentTimeMillis() / 1000
        // Signature is built from the secret key and the time in seconds
        val signature = CacheUtils.md5(secretKey + signTime)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("AiPhotoServer", "queryPictureDetectTask paramsObject :$paramsObject")

        // The body is the JSON text with an application/json media type, for example
        // {"taskId":"abc"} when taskId is abc.
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        service.queryPictureDetectTask(
            accessToken,
            signTime.toString(),
            context.packageName,
            versionCode.toString(),
            appKey,
            signature,
            true,
            requestBody
        )
    }.onSuccess {
        Log.d("AiPhotoServer", "queryPictureDetectTask onResponse : $it,body:${it.body()}")
        // Only one of onSuccess or onFailure runs for a call, and with no callback the outcome is
        // only logged.
        getCallback()?.onPictureDetectResponse(it)
    }.onFailure {
        Log.d("AiPhotoServer", "queryPictureDetectTask onFailure : $it")
        getCallback()?.onPictureDetectFailure(it)
    }
}
