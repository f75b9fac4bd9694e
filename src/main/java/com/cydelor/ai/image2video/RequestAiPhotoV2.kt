/*
 * Builds and sends a signed create-task request that turns a list of image URLs into a video, as
 * an extension on Image2VideoServer. It signs the key joined with the current time in seconds,
 * builds a JSON body from the URLs and the optional fields, and passes body, signature and app
 * details to request.createImage2VideoV2. A returned response goes to onCreateTaskResponse, and
 * any exception thrown along the way goes to onCreateTaskFailure, on the callback from callback().
 */
package com.cydelor.ai.image2video

import android.content.Context
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

internal suspend fun Image2VideoServer.requestAiPhotoV2(
    signKey: String,
    imageUrls: MutableList<String>,
    level: Int,
    deviceToken: String,
    effectType: Int?,
    poseSequenceId: String?,
    duration: Int?,
    prompt: String?,
    enhance: Boolean?,
    ifTest: Boolean,
    extraParams: HashMap<String, String>?,
    type: String,
    context: Context
) {
    runCatching {
        System.currentTimeMillis()
        // Whole seconds: 12345678 ms gives 12345, and this same value is both signed and sent as
        // the time argument below.
        val epoch = System.currentTimeMillis() / 1000
        // Request signature built from the key and the time in seconds
        val sign = CacheUtils.md5(
            "$signKey$epoch"
        )
        val paramsObject = JSONObject()
        try {
            val photos = JSONArray()
            try {
                for (i in imageUrls) {
                    photos.put(i)
                }
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
            paramsObject.put("imageUrls", photos)
            paramsObject.put("level", level)
            paramsObject.put("deviceToken", deviceToken)
            // Null optional values are left out of the body, and poseSequenceId and prompt are
            // also left out when empty, while enhance set to false is still sent.
            effectType?.let { paramsObject.put("effectType", it) }
            if (!poseSequenceId.isNullOrEmpty()) {
                paramsObject.put("poseSequenceId", poseSequenceId)
            }
            duration?.let { paramsObject.put("duration", it) }
            if (!prompt.isNullOrEmpty()) {
                paramsObject.put("prompt", prompt)
            }
            enhance?.let { paramsObject.put("enhance", it) }
            if (ifTest) {
                paramsObject.put("ifTest", true)
            }
            // These entries are applied last, so an extra entry whose key matches an earlier
            // field, such as level, replaces that value.
            extraParams?.entries?.forEach {
                paramsObject.put(it.key, it.value)
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        android.util.Log.d(
            "Image2VideoServer",
            "requestAiPhoto paramsObject :" + paramsObject
        )
        val body = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        this.service.createImage2VideoV2(
            type,
            epoch.toString(),
            context.packageName,
            versionCode.toString(),
            appKey,
            sign,
            true,
            body
        )
    }.onSuccess { response ->
        android.util.Log.d(
            "Image2VideoServer",
            "requestAiPhoto onResponse : " + response + ",body:" + response.body()
        )
        // The result is passed on only when callback() yields a callback; otherwise it is dropped.
        val callback = callback as AiVideoCallback?
        callback?.onCreateTaskResponse(response)
    }.onFailure {
        android.util.Log.d("Image2VideoServer", "requestAiPhoto onFailure : " + it)
        val callback = callback as AiVideoCallback?
        callback?.onCreateTaskFailure(it)

    }
}
