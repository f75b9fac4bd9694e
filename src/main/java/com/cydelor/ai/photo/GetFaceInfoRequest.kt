/*
 * Requests face information for a list of image URLs using a signed request. It signs the key with
 * the current seconds, wraps the URLs as a JSON array under imageUrls, and posts that as
 * application/json. The response or any thrown error goes to the callback; when there is no
 * callback, both outcomes are only logged.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

suspend fun AiPhotoServer.getFaceInfoRequest(
    signKey: String,
    imageUrls: List<String>,
    accessToken: String,
    context: Context
) {
    runCatching {
        val currentTime = System.currentTimeMillis() / 1000L
        // Signed over the key followed by the unix time in seconds
        val signature: String = CacheUtils.md5(signKey + currentTime)

        val paramsObject = JSONObject()
        val imageUrlsArray = JSONArray()
        try {
            // The URLs keep their list order, and duplicates are sent as given.
            for (imageUrl in imageUrls) {
                imageUrlsArray.put(imageUrl)
            }

            paramsObject.put("imageUrls", imageUrlsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("AiPhotoServer", "getFaceInfo paramsObject :$paramsObject")

        // The body is the JSON text, e.g. {"imageUrls":["a","b"]} for two URLs.
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        service.getFaceInfo(
            accessToken,
            currentTime.toString(),
            context.packageName,
            versionCode.toString(),
            appKey,
            signature,
            true,
            body
        )
    }.onSuccess {
        Log.d("AiPhotoServer", "requestAiPhotoResult onResponse : $it,body:${it.body()}")
        getCallback()?.onGetFaceInfoSuccess(it)
    }.onFailure {
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $it")
        getCallback()?.onGetFaceInfoFailure(it)
    }
}
