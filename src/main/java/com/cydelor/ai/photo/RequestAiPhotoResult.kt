/*
 * Queries the result of an AI photo job. It signs the current time in seconds with the secret key
 * and sends the job id as a JSON body through the server's service, along with the token, package
 * name, version and app id. The outcome then goes to the server's callback.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun AiPhotoServer.queryAiPhotoTask(
    secretKey: String,
    jobId: String,
    accessToken: String,
    context: Context
) {
    runCatching {
        // Integer division drops the milliseconds, so 1700000000123 ms gives 1700000000. The same
        // value is passed to the service as a string, so the signed time and the sent time always
        // agree.
        val signTime = System.currentTimeMillis() / 1000
        // Signature is built from the secret key and the time in seconds
        val signature = CacheUtils.md5(secretKey + signTime)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("jobId", jobId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("AiPhotoServer", "requestAiPhotoResult paramsObject :$paramsObject")

        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        service.requestAiPhotoResult(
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
        Log.d("AiPhotoServer", "requestAiPhotoResult onResponse : $it,body:${it.body()}")
        // With no callback set, the result is only logged.
        getCallback()?.onAiPhotoResultResponse(it)
    }.onFailure {
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $it")
        getCallback()?.onAiPhotoResultFailure(it)
    }
}
