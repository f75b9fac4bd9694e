/*
 * Sends a signed JSON request that creates a text-to-video task through createText2VideoUnified
 * and reports the result to image2VideoServer.callback. It uses the same signing, logging and
 * error routing as the Vidu variant but fewer fields. A failure anywhere in the block reaches
 * onFailure instead of being thrown.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

internal suspend fun createText2VideoUnifiedTaskRequest(
    signKey: String,
    level: Int,
    deviceToken: String,
    duration: Int?,
    prompt: String,
    ratio: String?,
    ifTest: Boolean,
    extParams: java.util.HashMap<String, String>?,
    image2VideoServer: Image2VideoServer,
    appKey: String,
    context: Context
) {
    runCatching {
        val timeSeconds: Long = System.currentTimeMillis() / 1000
        val sign: String = CacheUtils.md5(signKey + timeSeconds)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("level", level)
            paramsObject.put("deviceToken", deviceToken)
            // duration and ratio are optional. A null duration, or a null or empty ratio such as
            // "", leaves that key out instead of sending null.
            duration?.let { paramsObject.put("duration", duration) }
            paramsObject.put("prompt", prompt)
            if (!ratio.isNullOrEmpty()) {
                paramsObject.put("ratio", ratio)
            }
            if (ifTest) {
                paramsObject.put("ifTest", ifTest)
            }
            // These are applied after the fixed keys, so matching extParams entries override them.
            extParams?.forEach {
                paramsObject.put(it.key, it.value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "createText2VideoTask paramsObject :${paramsObject}")
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        image2VideoServer.service.createText2VideoUnified(
            appKey, timeSeconds.toString(), context.packageName, image2VideoServer.versionCode.toString(),
            image2VideoServer.appKey, sign, true, body
        )
    }.onSuccess { response ->
        Log.d("Image2VideoServer", "createText2VideoTask onResponse : ${response},body:${response.body()}")
        // If no callback is set, the response is dropped after logging.
        (image2VideoServer.callback as? AiVideoCallback)?.onResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "createText2VideoTask onFailure : $e")
        (image2VideoServer.callback as? AiVideoCallback)?.onFailure(e)
    }
}
