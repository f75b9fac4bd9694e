/*
 * Asks the server to run detection on one image URL, using the same API key, seconds timestamp and
 * signKey-based signature as the video-task requests. Results go to onPictureDetectResponse or
 * onPictureDetectFailure on the server's AiVideoCallback rather than to the create-task hooks.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

/**
 * Create picture detect task.
 *
 */
internal suspend fun requestPictureDetectTask(
    signKey: String,
    imageUrl: String,
    imageToVideoServer: Image2VideoServer,
    apiKey: String,
    context: Context
) {
    runCatching {
        System.currentTimeMillis()
        val ts = System.currentTimeMillis() / 1000
        // Only signKey and the seconds string are signed, not the body, so ts must be the same
        // value that is sent below as the timestamp argument.
        val sign = CacheUtils.md5(signKey + ts)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("imageUrl", imageUrl)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "createPictureDetectTask paramsObject :$paramsObject")
        val temp = JSONObject()
        temp.put("input", paramsObject)
        // The JSON that is sent is the flat object, for example {"imageUrl":"a.jpg"}.
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        imageToVideoServer.service.createPictureDetectTask(
            apiKey,
            ts.toString(),
            context.packageName,
            imageToVideoServer.versionCode.toString(),
            imageToVideoServer.appKey,
            sign,
            true,
            body
        )
    }.onSuccess { response ->
        Log.d("Image2VideoServer", "createPictureDetectTask onResponse : $response,body:${response.body()}")
        (imageToVideoServer.callback as AiVideoCallback?)?.onPictureDetectResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "createPictureDetectTask onFailure : $e")
        (imageToVideoServer.callback as AiVideoCallback?)?.onPictureDetectFailure(e)
    }
}
