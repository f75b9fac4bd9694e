/*
 * Asks the server for the custom models tied to a task id. The call sends a signature over the
 * secret key plus the time in seconds, a JSON body holding taskId, and the identifying values.
 * However it ends, the server's callback, when set, gets the response or the error.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun AiPhotoServer.queryCustomModels(
    secretKey: String,
    taskId: String,
    accessToken: String,
    context: Context
) {
    // Any exception thrown while building the body or during the service call is caught here and
    // routed to onFailure rather than thrown to the caller.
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

        Log.d("AiPhotoServer", "queryCustomModels paramsObject :$paramsObject")

        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        service.queryCustomModels(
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
        Log.d("AiPhotoServer", "queryCustomModels onResponse : $it,body:${it.body()}")
        getCallback()?.onCustomModelsResponse(it)
    }.onFailure {
        Log.d("AiPhotoServer", "queryCustomModels onFailure : $it")
        getCallback()?.onCustomModelsFailure(it)
    }
}
