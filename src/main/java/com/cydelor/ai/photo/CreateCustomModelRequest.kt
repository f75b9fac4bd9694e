/*
 * Sends a signed JSON request to create a custom model from a video URL and reports the outcome
 * through the server's callback. The key and the current unix time in seconds are signed together.
 * The level, video URL and device token go into a JSON body, and the service call receives the
 * access token, timestamp, package name, version code, app id and signature alongside it.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils
import kotlin.coroutines.cancellation.CancellationException

suspend fun AiPhotoServer.createCustomModelRequest(
    signKey: String,
    level: Int,
    videoUrl: String,
    deviceToken: String,
    accessToken: String,
    context: Context
) {
    runCatching {
        // Dividing by 1000 truncates to whole seconds, e.g. 12345678 ms gives 12345, and this one
        // value is both signed and sent.
        val currentTime = System.currentTimeMillis() / 1000L
        // Signed over the key followed by the unix time in seconds
        val signature: String = CacheUtils.md5(signKey + currentTime)

        val paramsObject = JSONObject()
        try {
            paramsObject.put("level", level)
            paramsObject.put("videoUrl", videoUrl)
            paramsObject.put("deviceToken", deviceToken)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("AiPhotoServer", "createCustomModel paramsObject :$paramsObject")

        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        // Any throwable from signing, body building or this call, other than cancellation, goes to
        // the failure callback instead of the caller.
        service.createCustomModel(
            accessToken,
            currentTime.toString(),
            context.packageName,
            versionCode.toString(),
            appKey,
            signature,
            true,
            body
        )
    }.onSuccess {
        Log.d("AiPhotoServer", "createCustomModel onResponse : $it,body:${it.body()}")
        getCallback()?.onCreateCustomModelSuccess(it)
    }.onFailure {
        if (it is CancellationException) throw it
        Log.d("AiPhotoServer", "createCustomModel onFailure : $it")
        getCallback()?.onCreateCustomModelFailure(it)
    }
}
