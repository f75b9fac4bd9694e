/*
 * Builds a JSON description of an image-to-video job and posts it through Image2VideoServer's
 * service, with a timestamp in seconds and a signature made from signKey plus that timestamp. The
 * whole build-and-send runs inside runCatching, so an exception from signing or from the service
 * call reaches onFailure instead of escaping the suspend function. Nothing is returned; the
 * outcome goes only to the server's callback, and a null callback leaves it unreported.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.text.TextUtils
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

/**
 * Create GX AI video task.
 *
 */
internal suspend fun requestGXAiVideoTask(
    signKey: String,
    imageUrls: MutableList<String>,
    level: Int,
    effectType: Int?,
    imageEffectType: Int?,
    prompt: String?,
    quality: Int?,
    imageToVideoServer: Image2VideoServer,
    apiKey: String,
    context: Context
) {
    runCatching {
        System.currentTimeMillis()
        // This is seconds, not milliseconds: 12345678 ms gives ts 12345, and that same value is
        // signed and sent as the timestamp argument, so the two match.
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
            // A null effectType makes org.json remove the key instead of writing null, so the
            // field is simply absent.
            paramsObject.put("effectType", effectType)
            // 0表示默认值 有可能前端不传 默认传了0的场景，如果是0就不放这个字段了
            if (imageEffectType != 0) {
                paramsObject.put("imageEffectType", imageEffectType)
            }
            if (!TextUtils.isEmpty(prompt)) {
                paramsObject.put("prompt", prompt)
            }
            // A null quality also passes this test and is then dropped by put, so the field is
            // sent only for a non-zero value.
            if (quality != 0) {
                paramsObject.put("quality", quality)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "createAiVideoLtxTask paramsObject :$paramsObject")
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        imageToVideoServer.service.createGXAiVideoTask(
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
        Log.d("Image2VideoServer", "createAiVideoLtxTask onResponse : $response,body:${response.body()}")
        (imageToVideoServer.callback as AiVideoCallback?)?.onCreateTaskResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "createAiVideoLtxTask onFailure : $e")
        (imageToVideoServer.callback as AiVideoCallback?)?.onCreateTaskFailure(e)
    }
}
