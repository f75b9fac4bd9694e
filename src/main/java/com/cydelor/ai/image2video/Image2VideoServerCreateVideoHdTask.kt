/*
 * Builds a signed request for an HD-video task via createVideoHd, using a seconds timestamp like
 * the text-to-video requests. The MD5 and byte size come from the file at videoLocalPath, while
 * videoUrl is sent as given. Results go to onCreateVideoHdResponse and onCreateVideoHdFailure
 * rather than onResponse and onFailure.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils
import java.io.File

internal suspend fun createVideoHdTaskRequest(
    videoLocalPath: String,
    signKey: String,
    videoUrl: String,
    fileTime: Int,
    width: Int,
    height: Int,
    level: Int,
    deviceToken: String,
    ifTest: Boolean,
    extParams: HashMap<String, String>?,
    image2VideoServer: Image2VideoServer,
    appKey: String,
    context: Context
) {
    runCatching {
        // Hashing and sizing run inside runCatching, so any exception they throw, for example
        // while reading the file, ends in onCreateVideoHdFailure and no request is sent.
        val videoMd5 = CacheUtils.getFileMd5(File(videoLocalPath))
        val fileSize = File(videoLocalPath).length()
        val timeSeconds: Long = System.currentTimeMillis() / 1000
        val sign: String = CacheUtils.md5(signKey + timeSeconds)
        val paramsObject = JSONObject()
        // A JSONException here is only printed, so the fields put before it stay and the request
        // is still sent with that partial object.
        try {
            paramsObject.put("videoUrl", videoUrl)
            paramsObject.put("fileMd5", videoMd5)
            paramsObject.put("fileSize", fileSize)
            paramsObject.put("fileTime", fileTime)
            paramsObject.put("width", width)
            paramsObject.put("height", height)
            paramsObject.put("level", level)
            paramsObject.put("deviceToken", deviceToken)
            if (ifTest) {
                paramsObject.put("ifTest", ifTest)
            }
            // Extra parameters go in last and replace any fixed key of the same name, such as
            // width.
            extParams?.forEach {
                paramsObject.put(it.key, it.value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "createVideoHdTask paramsObject :${paramsObject}")
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        image2VideoServer.service.createVideoHd(
            appKey, timeSeconds.toString(), context.packageName, image2VideoServer.versionCode.toString(),
            image2VideoServer.appKey, sign, true, body
        )
    }.onSuccess { response ->
        Log.d("Image2VideoServer", "createVideoHdTask onResponse : ${response},body:${response.body()}")
        (image2VideoServer.callback as? AiVideoCallback)?.onCreateVideoHdResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "createVideoHdTask onFailure : $e")
        (image2VideoServer.callback as? AiVideoCallback)?.onCreateVideoHdFailure(e)
    }
}
