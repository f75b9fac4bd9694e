/*
 * Builds a signed JSON request that starts an AI sequence-video job, sends it through one of two
 * service calls on server, and reports the result to the server's callback. The same seconds nonce
 * is signed together with signSource and is also sent as a header, along with the package name,
 * version code and app key. A non-empty "example" in params selects the new call and leaves out
 * the three legacy fields. An exception thrown while building or sending goes to the callback's
 * onFailure instead of to the caller.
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
 * 触发生成 AI 序列动作视频
 * @param signSource 签名种子
 * @param params 额外参数（含非空 example 时走新版本接口）
 * @param imageUrls 图片地址列表
 * @param level 视频等级
 * @param effectType 预设ID（仅旧版本传入）
 * @param poseSequenceId PoseSequenceId（仅旧版本传入）
 * @param pixVerseId PixVerseId（仅旧版本传入）
 */
suspend fun createAiSequenceVideoTask(
    signSource: String,
    params: HashMap<String, String>?,
    imageUrls: List<String>,
    level: Int,
    deviceToken: String?,
    effectType: Int?,
    poseSequenceId: String?,
    pixVerseId: String?,
    ifTest: Boolean = false,
    server: Image2VideoServer,
    token: String,
    context: Context
) {

    runCatching {
        val timeMillis = System.currentTimeMillis()
        // Whole seconds, so 12_345 ms gives 12; the signature and the nonce header use this same
        // value, so the two must always match.
        val nonce = (timeMillis / 1000)
        val sign: String = CacheUtils.md5(signSource + nonce)
        val packageName: String = context.packageName
        // This is null when params is null or has no "example" key, and false when the value is
        // empty. The checks below compare against true, so null and false both take the legacy
        // path; for example, {"example": ""} still goes to requestSequenceVideo.
        val isNewVersion = params?.get("example")?.isNotEmpty()
        Log.d(TAG, "createAiSequenceVideoTask isNewVersion: $isNewVersion")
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
            // JSONObject.put with a null value removes the key, so a null deviceToken is left out
            // of the body.
            paramsObject.put("deviceToken", deviceToken)
            if (isNewVersion != true) {    //旧版本
                effectType?.let { paramsObject.put("effectType", effectType) }
                if (poseSequenceId.isNullOrEmpty().not()) paramsObject.put("poseSequenceId", poseSequenceId)
                if (pixVerseId.isNullOrEmpty().not()) paramsObject.put("pixVerseId", pixVerseId)
            }
            if (ifTest) paramsObject.put("ifTest", true)

            // This runs last, so any caller key overrides the fixed ones; for example, params
            // {"level": "2"} replaces the int level with the string "2".
            params?.forEach { it -> paramsObject.put(it.key, it.value) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        Log.d(TAG, "requestAiPhoto paramsObject :$paramsObject")
        var body: RequestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        val versionResponse = if (isNewVersion == true) {
            server.service.requestSequenceVideoNew(
                token,
                nonce.toString(),
                packageName,
                server.versionCode.toString(),
                server.appKey,
                sign,
                true,
                body
            )
        } else {
            server.service.requestSequenceVideo(
                token,
                nonce.toString(),
                packageName,
                server.versionCode.toString(),
                server.appKey,
                sign,
                true,
                body
            )
        }
        versionResponse

    }.onSuccess { videoResponse ->
        Log.d(TAG, "requestAiPhoto onResponse : $videoResponse,body:${videoResponse.body()}")

        val listener = server.callback as AiVideoCallback?
        listener?.onResponse(videoResponse)
    }.onFailure { t ->
        Log.d(TAG, "requestAiPhoto onFailure : $t")
        val listener = server.callback as AiVideoCallback?
        listener?.onFailure(t)
    }
}
