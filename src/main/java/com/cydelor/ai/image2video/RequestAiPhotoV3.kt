/*
 * Builds and sends a signed create-task request that turns image URLs into a video, tagged with a
 * pixVerseId, as an extension on Image2VideoServer. The key joined with the current time in
 * seconds is signed, a JSON body is built from the URLs and optional fields, and both go with app
 * details to request.createImage2VideoV3. Its response reaches onCreateTaskResponse, and any
 * exception thrown reaches onCreateTaskFailure, on the callback from callback() when present.
 */
package com.cydelor.ai.image2video

import android.content.Context
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

internal suspend fun Image2VideoServer.requestAiPhotoV3(
    signKey: String,
    imageUrls: MutableList<String>,
    level: Int,
    deviceToken: String,
    pixVerseId: String,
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
        // Whole seconds: 12345678 ms gives 12345, and this same value is signed and sent as the
        // time argument.
        val time = System.currentTimeMillis() / 1000
        // Request signature built from the key and the time in seconds
        val sign = CacheUtils.md5(
            "$signKey$time"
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
            // pixVerseId is always supplied but is sent only when non-empty; duration and enhance
            // are dropped only when null, and prompt is dropped when null or empty.
            if (pixVerseId.isNotEmpty()) {
                paramsObject.put("pixVerseId", pixVerseId)
            }
            duration?.let { paramsObject.put("duration", it) }
            if (!prompt.isNullOrEmpty()) {
                paramsObject.put("prompt", prompt)
            }
            enhance?.let { paramsObject.put("enhance", it) }
            // ifTest goes into the body only when true and is never sent as false.
            if (ifTest) {
                paramsObject.put("ifTest", true)
            }
            // These entries are applied last, so an extra entry with the same key as an earlier
            // field replaces that value.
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

        this.service.createImage2VideoV3(
            type,
            time.toString(),
            context.packageName,
            versionCode.toString(),
            appKey,
            sign,
            true,
            body,
        )
    }.onSuccess { response ->
        android.util.Log.d(
            "Image2VideoServer",
            "image2VideoCreateV3 onResponse : " + response + ",body:" + response.body()
        )
        val callback = callback as AiVideoCallback?
        callback?.onCreateTaskResponse(response)
    }.onFailure {
        android.util.Log.d("Image2VideoServer", "image2VideoCreateV3 onFailure : " + it)
        val callback = callback as AiVideoCallback?
        callback?.onCreateTaskFailure(it)
    }
}
