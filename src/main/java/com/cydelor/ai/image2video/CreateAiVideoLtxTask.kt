/*
 * Sends a signed JSON request for an LTX video job that carries the image URLs, level and effect
 * type, then passes the service response, or any exception thrown while building or sending, to
 * the server's callback. The nonce is whole seconds, and the signature is CacheUtils.md5 of
 * signSource followed by that nonce; both are sent with the package name, version code and app
 * key.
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

suspend fun createAiVideoLtxTask(
    signSource: String,
    imageUrls: List<String>,
    level: Int,
    effectType: Int?,
    server: Image2VideoServer,
    token: String,
    context: Context
) {
    runCatching {
        val timeMillis = System.currentTimeMillis()
        // Whole seconds, so 12_345 ms gives 12; requests made within the same second share both
        // the nonce and the signature.
        val nonce = System.currentTimeMillis() / 1000
        val sign = CacheUtils.md5(signSource + nonce)
        val packageName: String = context.packageName
        val paramsObject = JSONObject()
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
            // A null effectType removes the key, because JSONObject.put with null deletes the
            // mapping.
            paramsObject.put("effectType", effectType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d(TAG, "createAiVideoLtxTask paramsObject :$paramsObject")
        val body =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        server.service.requestLtxVideo(
            token,
            nonce.toString(),
            packageName,
            server.versionCode.toString(),
            server.appKey,
            sign,
            true,
            body
        )
    }.onSuccess { videoResponse ->
        Log.d(TAG, "createAiVideoLtxTask onResponse : $videoResponse,body:${videoResponse.body()}")
        // If no callback is set, the result is only logged.
        val listener = server.callback as AiVideoCallback?
        listener?.onResponse(videoResponse)
    }.onFailure { t ->
        Log.d(TAG, "createAiVideoLtxTask onFailure : $t")
        val listener = server.callback as AiVideoCallback?
        listener?.onFailure(t)
    }
}
