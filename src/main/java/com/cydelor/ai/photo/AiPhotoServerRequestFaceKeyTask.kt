/*
 * Builds a signed JSON request from image references plus optional extra fields, sends it through
 * the server's service as a suspend call, and passes the outcome to the server's callback.
 * Everything inside runCatching, including the network call, sends any thrown exception other
 * than cancellation to onFailure instead of to the caller; cancellation is rethrown.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils
import kotlin.coroutines.cancellation.CancellationException

suspend fun requestFaceKeyTask(
    signKey: String,
    images: MutableList<String>,
    extraData: HashMap<String, String>?,
    aiPhotoServer: AiPhotoServer,
    userToken: String,
    context: Context
) {
    runCatching {
        val currentTimeMillis = System.currentTimeMillis()
        // The time is in seconds, so 5000 ms becomes 5, and this one value is both signed and sent
        // as the timestamp argument, so the two always match.
        val timeStamp = System.currentTimeMillis() / 1000
        // The signature input is signKey followed directly by the seconds value: key k at 5
        // seconds signs k5.
        val sign = CacheUtils.md5("$signKey$timeStamp")
        val paramsObject = JSONObject()
        val imagesArray = JSONArray()
        try {
            for (image in images) {
                imagesArray.put(image)
            }
            paramsObject.put("images", imagesArray)
            // Extra entries are put after images, so an extra key named images replaces the array.
            if (extraData != null && extraData.size > 0) {
                try {
                    for ((key, value) in extraData.entries) {
                        paramsObject.put(key, value)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestFaceKeyTask paramsObject :$paramsObject")
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        return@runCatching aiPhotoServer.service.requestFaceKeyTask(
            userToken,
            timeStamp.toString(),
            context.packageName,
            aiPhotoServer.versionCode.toString(),
            aiPhotoServer.appKey,
            sign,
            true,
            requestBody
        )
    }.onSuccess {
        // This runs whenever the service call returns without throwing. If the callback is null,
        // no one is notified.
        Log.d(
            "AiPhotoServer",
            "requestFaceKeyTask onResponse : $it,body:${it.body()}"
        )
        (aiPhotoServer.callback as AiPhotoCallback?)?.onFaceKeyTaskResponse(it)
    }.onFailure {
        if (it is CancellationException) throw it
        Log.d(
            "AiPhotoServer",
            "requestFaceKeyTask onFailure : $it"
        )
        (aiPhotoServer.callback as AiPhotoCallback?)?.onFaceKeyTaskFailure(it)
    }
}
