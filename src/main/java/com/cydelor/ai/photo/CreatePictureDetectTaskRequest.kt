/*
 * Asks the server to start a picture-detect task for a list of image URLs, sends the signed
 * request, and hands the result or error to the callback. The URLs are copied in order into a JSON
 * array under imageUrls, so an empty list still sends an empty array.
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
import kotlin.coroutines.cancellation.CancellationException

suspend fun AiPhotoServer.createPictureDetectTaskRequest(
    signKey: String,
    imageUrls: List<String>,
    accessToken: String,
    context: Context
) {
    runCatching {
        System.currentTimeMillis()
        // The same seconds value is both signed and passed as the timestamp argument, so the two
        // always agree.
        val currentTime = System.currentTimeMillis() / 1000L
        // Signed over the key followed by the unix time in seconds
        val signature: String = CacheUtils.md5(signKey + currentTime)

        val paramsObject = JSONObject()
        val imageUrlsArray = JSONArray()
        for (imageUrl in imageUrls) {
            imageUrlsArray.put(imageUrl)
        }
        try {
            paramsObject.put("imageUrls", imageUrlsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("AiPhotoServer", "createPictureDetectTask paramsObject :$paramsObject")

        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        service.createPictureDetectTask(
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
        // This branch runs whenever the service call returns without throwing, and the response
        // goes to the success callback whatever it contains.
        Log.d("AiPhotoServer", "createPictureDetectTask onResponse : $it,body:${it.body()}")
        getCallback()?.onCreatePictureDetectTaskSuccess(it)
    }.onFailure {
        if (it is CancellationException) throw it
        Log.d("AiPhotoServer", "createPictureDetectTask onFailure : $it")
        getCallback()?.onCreatePictureDetectTaskFailure(it)
    }
}
