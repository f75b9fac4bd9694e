/*
 * Sends a signed JSON request that creates a text-to-video task via createText2VideoVidu and
 * reports the result to image2VideoServer.callback. The seconds timestamp is computed once and
 * feeds both the signature and the timestamp argument, so the two always match. Any exception from
 * signing, building the body or making the call is caught by runCatching and passed to onFailure.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

internal suspend fun createText2VideoTaskViduRequest(
    signKey: String,
    level: Int,
    deviceToken: String,
    duration: Int,
    prompt: String,
    enhance: Boolean,
    style: String,
    ratio: String,
    ifTest: Boolean,
    extParams: java.util.HashMap<String, String>?,
    image2VideoServer: Image2VideoServer,
    appKey: String,
    context: Context
) {
    runCatching {
        // Truncates to whole seconds; for example, 12345678 ms gives 12345, which is appended to
        // signKey before signing.
        val timeSeconds: Long = System.currentTimeMillis() / 1000
        val sign: String = CacheUtils.md5(signKey + timeSeconds)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("level", level)
            paramsObject.put("deviceToken", deviceToken)
            paramsObject.put("duration", duration)
            paramsObject.put("prompt", prompt)
            paramsObject.put("enhance", enhance)
            paramsObject.put("style", style)
            paramsObject.put("ratio", ratio)
            // ifTest is added only when true, so false leaves the key out.
            if (ifTest) {
                paramsObject.put("ifTest", ifTest)
            }
            // These are written after the fixed keys, so an extParams entry named prompt replaces
            // the prompt set above.
            extParams?.forEach {
                paramsObject.put(it.key, it.value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "createText2VideoTask paramsObject :${paramsObject}")
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        image2VideoServer.service.createText2VideoVidu(
            appKey, timeSeconds.toString(), context.packageName, image2VideoServer.versionCode.toString(),
            image2VideoServer.appKey, sign, true, body
        )
    }.onSuccess { response ->
        Log.d("Image2VideoServer", "createText2VideoTask onResponse : ${response},body:${response.body()}")
        (image2VideoServer.callback as? AiVideoCallback)?.onResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "createText2VideoTask onFailure : $e")
        (image2VideoServer.callback as? AiVideoCallback)?.onFailure(e)
    }
}
