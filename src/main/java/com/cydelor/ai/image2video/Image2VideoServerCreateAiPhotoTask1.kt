/*
 * Submits an AI photo task. It builds a JSON body from the pose sequence, image key, level, ratio
 * and flags, signs the call with the secret and the current second, and sends it to
 * createAiPhotoTask. The Retrofit response or any thrown error then goes to the callback's
 * onCreateAiPhoto methods.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import sign.CacheUtils

internal suspend fun Image2VideoServer.runCreateAiPhotoTask(
    secret: String,
    poseSequenceId: String,
    imageKey: String,
    level: Int,
    deviceToken: String,
    videoRatio: String,
    specialPic: Boolean,
    audioKey: String?,
    ifTest: Boolean,
    accessKey: String,
    context: Context,
) {
    runCatching {
        val start = System.currentTimeMillis()

        val timestamp = System.currentTimeMillis() / 1000
        // The token argument is the server's own deviceToken property, while the deviceToken
        // parameter goes into the JSON body, so the two values can differ.
        val token = this.appKey

        val crypt = CacheUtils.md5("$secret$timestamp")

        val paramsObject = JSONObject()
        try {
            paramsObject.put("poseSequenceId", poseSequenceId)
            paramsObject.put("imageKey", imageKey)
            paramsObject.put("level", level)
            paramsObject.put("deviceToken", deviceToken)
            paramsObject.put("videoRatio", videoRatio)
            paramsObject.put("specialPic", specialPic)
            // audioKey is sent only when it is non-null and non-empty, so both null and "" leave
            // the field out.
            if (!audioKey.isNullOrEmpty()) {
                paramsObject.put("audioKey", audioKey)
            }
            // ifTest is added only when true; when false the key is left out instead of being sent
            // as false.
            if (ifTest) {
                paramsObject.put("ifTest", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("Image2VideoServer", "requestAiPhoto paramsObject :$paramsObject")

        val paramsBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        service.createAiPhotoTask(
            accessKey,
            timestamp.toString(),
            context.packageName,
            versionCode.toString(),
            token,
            crypt,
            true,
            paramsBody
        )
    }.onSuccess { response: Response<*> ->
        Log.d("Image2VideoServer", "requestAiPhoto onResponse : $response,body:${response.body()}")
        (callback as? AiVideoCallback)?.onCreateAiPhotoResponse(response)
    }.onFailure { t: Throwable ->
        Log.d("Image2VideoServer", "requestAiPhoto onFailure : $t")
        (callback as? AiVideoCallback)?.onCreateAiPhotoFailure(t)
    }
}
