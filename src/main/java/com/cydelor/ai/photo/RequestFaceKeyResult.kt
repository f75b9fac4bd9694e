/*
 * Polls the face key task named by taskId. The steps run in a fixed order: take the time in
 * seconds, sign it with the secret key, wrap taskId in JSON, then call the service. Success and
 * failure each go to a matching callback method, so callers learn the outcome only through the
 * callback.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun AiPhotoServer.queryFaceKeyTask(
    secretKey: String,
    taskId: String,
    accessToken: String,
    context: Context
) {
    runCatching {
        // Seconds, not milliseconds: for key "k" at 1700000000, the signed input is "k1700000000".
        val signTime = System.currentTimeMillis() / 1000
        // Signature is built from the secret key and the time in seconds
        val signature = CacheUtils.md5(secretKey + signTime)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("AiPhotoServer", "requestFaceKeyResult paramsObject :$paramsObject")

        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        service.requestFaceKeyResult(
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
        Log.d("AiPhotoServer", "requestFaceKeyResult onResponse : $it,body:${it.body()}")
        getCallback()?.onFaceKeyResultResponse(it)
    }.onFailure {
        Log.d("AiPhotoServer", "requestFaceKeyResult onFailure : $it")
        getCallback()?.onFaceKeyResultFailure(it)
    }
}
