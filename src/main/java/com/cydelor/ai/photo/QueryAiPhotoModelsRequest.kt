/*
 * Queries AI photo models for one lora id through a signed request and passes the outcome to the
 * callback. The body holds only the loraId field. Authentication travels as separate arguments:
 * access token, timestamp, package name, version code, app id and the signature.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun AiPhotoServer.queryAiPhotoModelsRequest(
    signKey: String,
    loraId: String,
    accessToken: String,
    context: Context
) {
    // runCatching catches every throwable here, so a failure in signing, body building or the
    // service call reaches onQueryAiPhotoModelsFailure rather than the caller.
    runCatching {
        val currentTime = System.currentTimeMillis() / 1000L

        // Signed over the key followed by the unix time in seconds
        val signature: String = CacheUtils.md5(signKey + currentTime)

        val paramsObject = JSONObject()
        try {
            paramsObject.put("loraId", loraId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("AiPhotoServer", "requestAiPhotoResult paramsObject :$paramsObject")

        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        service.queryAiPhotoModels(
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
        Log.d("AiPhotoServer", "requestAiPhotoResult onResponse : $it,body:${it.body()}")
        getCallback()?.onQueryAiPhotoModelsSuccess(it)
    }.onFailure {
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $it")
        getCallback()?.onQueryAiPhotoModelsFailure(it)
    }
}
