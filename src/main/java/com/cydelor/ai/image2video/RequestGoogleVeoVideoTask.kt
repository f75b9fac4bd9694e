/*
 * Posts a Google VEO video job for a list of image URLs, signed the same way as the other
 * create-task requests: the timestamp in seconds, concatenated to signKey and passed to
 * CacheUtils.getSign. Optional inputs are added only when present, and caller-supplied eventParams
 * are merged into the same flat JSON body. Success and failure both go to the create-task hooks of
 * the server's AiVideoCallback, and a null callback drops the result.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

/**
 * Create Google VEO video task.
 *
 */
internal suspend fun requestGoogleVeoVideoTask(
    signKey: String,
    imageUrls: MutableList<String>,
    level: Int,
    deviceToken: String?,
    googleId: String?,
    audio: Boolean?,
    prompt: CharSequence?,
    duration: Int?,
    ifTest: Boolean,
    eventParams: HashMap<String, String>?,
    imageToVideoServer: Image2VideoServer,
    apiKey: String,
    context: Context
) {
    runCatching {
        val ts = System.currentTimeMillis() / 1000
        val sign = CacheUtils.md5(signKey + ts)
        val paramsObject = JSONObject()
        try {
            val array = JSONArray()
            try {
                for (imageUrl in imageUrls) array.put(imageUrl)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            paramsObject.put("imageUrls", array)
            paramsObject.put("level", level)
            // A null deviceToken or googleId leaves the key out, because org.json removes a
            // mapping that is put with null. This body field is the caller's token, while the
            // header argument below uses the server's own deviceToken.
            paramsObject.put("deviceToken", deviceToken)
            paramsObject.put("googleId", googleId)

            audio?.let { paramsObject.put("audio", it) }
            if (!prompt.isNullOrEmpty()) {
                paramsObject.put("prompt", prompt)
            }
            duration?.let { paramsObject.put("duration", it) }
            // When ifTest is false the key is left out rather than sent as false.
            if (ifTest) {
                paramsObject.put("ifTest", true)
            }

            // These are written last, so an event key that matches an earlier field name, such as
            // "level", replaces that field's value.
            eventParams?.forEach {
                paramsObject.put(it.key, it.value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "requestAiPhoto paramsObject :$paramsObject")
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        imageToVideoServer.service.createGoogleVeoVideoTask(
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
        Log.d("Image2VideoServer", "requestAiPhoto onResponse : $response,body:${response.body()}")
        (imageToVideoServer.callback as AiVideoCallback?)?.onCreateTaskResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "requestAiPhoto onFailure : $e")
        (imageToVideoServer.callback as AiVideoCallback?)?.onCreateTaskFailure(e)
    }
}
