/*
 * Builds and sends a signed JSON request for a unified AI video job, then hands the service
 * response, or any exception thrown while building or sending, to the server's callback. Optional
 * fields are added only when given, and caller params are merged last. The same seconds nonce
 * feeds the signature and is also sent as a header, alongside the package name, version code and
 * app key.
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

private const val TAG = "Image2VideoServer"

/**
 * 触发生成 AI 视频
 * @param signSource 签名种子
 * @param imageUrls 图片地址列表
 * @param level 视频等级
 * @param deviceToken 设备 token
 * @param prompt 视频提示词
 * @param ratio 宽高比
 * @param movementAmplitude 视频运动幅度
 * @param example 可选，动作的 example
 * @param ifTest 为 true 时在参数中传入 ifTest
 */
suspend fun createAiVideoUnifiedTask(
    signSource: String,
    imageUrls: List<String>,
    level: Int,
    deviceToken: String?,
    prompt: String?,
    ratio: String?,
    movementAmplitude: String?,
    example: String?,
    ifTest: Boolean = false,
    params: HashMap<String, String>? = null,
    server: Image2VideoServer,
    token: String,
    context: Context
) {
    runCatching {
        val nonce = System.currentTimeMillis() / 1000
        val sign = CacheUtils.md5(signSource + nonce)
        val packageName: String = context.packageName
        var paramsObject = JSONObject()
        try {
            val imageUrlsArray = JSONArray()
            try {
                for (imageUrl in imageUrls) {
                    imageUrlsArray.put(imageUrl)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            paramsObject.put("imageUrls", imageUrlsArray)
            paramsObject.put("level", level)
            paramsObject.put("deviceToken", deviceToken)
            // prompt and ratio are skipped when null or empty, while movementAmplitude is skipped
            // only when null, so an empty amplitude is still sent.
            if (prompt.isNullOrEmpty().not()) paramsObject.put("prompt", prompt)
            if (ratio.isNullOrEmpty().not()) paramsObject.put("ratio", ratio)
            movementAmplitude?.let { paramsObject.put("movementAmplitude", movementAmplitude) }
            // This is written every time, but a null example removes the key, because
            // JSONObject.put with null deletes the mapping.
            paramsObject.put("example", example)
            if (ifTest) paramsObject.put("ifTest", true)
            // Extra params override earlier keys; for example, {"prompt": "x"} replaces the prompt
            // argument.
            params?.forEach { (key, value) -> paramsObject.put(key, value) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d(TAG, "createAiVideoUnifiedTask paramsObject :$paramsObject")
        var body: RequestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        server.service.requestUnifiedVideo(
            token,
            nonce.toString(),
            packageName,
            server.versionCode.toString(),
            server.appKey,
            sign,
            body
        )
    }.onSuccess { videoResponse ->
        Log.d(
            TAG,
            "createAiVideoUnifiedTask onResponse : $videoResponse,body:${videoResponse.body()}"
        )
        val listener = server.callback as AiVideoCallback?
        listener?.onResponse(videoResponse)
    }.onFailure { t ->
        Log.d(TAG, "createAiVideoUnifiedTask onFailure : $t")
        val listener = server.callback as AiVideoCallback?
        listener?.onFailure(t)
    }
}
