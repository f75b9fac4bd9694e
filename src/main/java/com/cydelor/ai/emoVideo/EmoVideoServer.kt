/*
 * Sends four kinds of signed JSON requests for AI photo work (create, query, cancel and picture
 * detection) through the AiApiService that is also handed to AiFaceServer. Each request runs on a
 * coroutine from the base class's scope. Every method follows the same path: read the current
 * epoch second, sign the key joined with it, build a JSON body, and call the service with user,
 * package, platform and language values. It then passes the response or the thrown error to the
 * listener. The methods share no state of their own, so any order works, but query and cancel need
 * a task id the caller already holds.
 */
package com.cydelor.ai.emoVideo

import android.content.Context
import android.graphics.Rect
import android.util.Log
import com.cydelor.ai.base.AiApiService
import com.cydelor.ai.base.AiFaceServer
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

/**
 * Holds no fields besides the context and service, and both of those are also passed up to
 * AiFaceServer.
 */
class EmoVideoServer(private val mContext: Context, private val mService: AiApiService) :
    AiFaceServer(mContext, mService) {


    /**
     * aiPhotoTask
     */
    fun createAiPhotoTask(
        context: Context,
        userid: String,
        signkey: String,
        imageKey: String,
        audioKey: String,
        level: Int = 0,
        deviceToken: String,
        faceBox: Rect,
        extBox: Rect,
        ifTest: Boolean = false,
        specialPic: Boolean = false
    ) {
        // The call returns at once and results arrive only through the listener callbacks, so a
        // caller that needs the outcome must read it there rather than from a return value.
        scope.launch {
            // Any exception from signing, body building or the service call lands in onFailure
            // instead of escaping the coroutine, while onSuccess receives whatever the service
            // call returns.
            kotlin.runCatching {
                // request time in seconds, also part of the signed string
                val time = System.currentTimeMillis() / 1000
                // The same time value feeds both the signature and deviceId below, so the two
                // always agree; for a time of 1234, the signed string is signkey followed by 1234.
                val signature = CacheUtils.md5(signkey + time)
                val paramsObject = JSONObject()
                // A JSONException here is only printed, so the request still goes out with
                // whatever fields were put before the failure.
                try {
                    paramsObject.put("imageKey", imageKey)
                    paramsObject.put("audioKey", audioKey)
                    paramsObject.put("level", level)
                    paramsObject.put("deviceToken", deviceToken)
                    paramsObject.put("specialPic", specialPic)
                    val jsonArrayTag1 = JSONArray()
                    // Each box is sent as four numbers in left, top, right, bottom order; for
                    // example, Rect(10, 20, 110, 140) becomes [10,20,110,140].
                    jsonArrayTag1.put(faceBox.left).put(faceBox.top).put(faceBox.right)
                        .put(faceBox.bottom)
                    paramsObject.put("face_bbox", jsonArrayTag1)
                    val jsonArrayTag2 = JSONArray()
                    jsonArrayTag2.put(extBox.left).put(extBox.top).put(extBox.right)
                        .put(extBox.bottom)
                    paramsObject.put("ext_bbox", jsonArrayTag2)
                    // ifTest is added only when true, so a false value leaves the key out
                    // entirely, whereas level and specialPic are always sent.
                    if (ifTest) {
                        paramsObject.put("ifTest", true)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("EmoVideoServer", "requestAiPhoto paramsObject :$paramsObject")
                // The body is the JSON object's text, tagged with the application/json media type.
                val body = RequestBody.create(
                    "application/json".toMediaTypeOrNull(), paramsObject.toString()
                )

                val userId = userid
                // deviceId carries the request time in seconds, not a value read from the device.
                val deviceId = time.toString()
                val packageId = context.packageName
                val platform = versionCode.toString()
                val lang = appKey
                mService.createAiPhotoTask(
                    userId,
                    deviceId,
                    packageId,
                    platform,
                    lang,
                    signature,
                    true,
                    body
                )
            }.onSuccess {
                // The listener is cast to a nullable AiTaskListener, so when callback is
                // null the callback is skipped and the outcome is only logged.
                Log.d("EmoVideoServer", "requestAiPhoto onResponse : $it,body:${it.body()}")
                (callback as AiTaskListener?)?.onCreateAiPhotoTaskResponse(it)
            }.onFailure {
                Log.d("EmoVideoServer", "requestAiPhoto onFailure : $it")
                (callback as AiTaskListener?)?.onCreateAiPhotoTaskFailure(it)
            }
        }
    }

    /**
     * Asks for a task's state by sending jobId under the taskId key, using the same signing and
     * header values as creation, and reports through the query callbacks.
     */
    fun queryAiPhotoTask(
        context: Context, userid: String, jobId: String, signKey: String, ifTest: Boolean
    ) {
        scope.launch {
            kotlin.runCatching {
                val time = System.currentTimeMillis() / 1000
                val signature = CacheUtils.md5(signKey + time)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("taskId", jobId)
                    if (ifTest) {
                        paramsObject.put("ifTest", true)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("EmoVideoServer", "requestAiPhotoResult paramsObject :$paramsObject")
                val body = RequestBody.create(
                    "application/json".toMediaTypeOrNull(), paramsObject.toString()
                )

                val userId = userid
                val deviceId = time.toString()
                val packageId = context.packageName
                val platform = versionCode.toString()
                val lang = appKey
                mService.requestAiPhotoResult(userId, deviceId, packageId, platform, lang, signature, true, body)
            }.onSuccess {
                Log.d("EmoVideoServer", "requestAiPhotoResult onResponse : $it,body:${it.body()}")
                (callback as AiTaskListener?)?.onQueryAiPhotoTaskResponse(it)
            }.onFailure {
                Log.d("EmoVideoServer", "requestAiPhotoResult onFailure : $it")
                (callback as AiTaskListener?)?.onQueryAiPhotoTaskFailure(it)
            }
        }
    }

    /**
     * Sends only taskId with no ifTest flag, and reports through the cancel callbacks.
     */
    fun cancelAiPhotoTask(
        context: Context, userid: String, signkey: String, taskId: String
    ) {
        scope.launch {
            kotlin.runCatching {
                val time = System.currentTimeMillis() / 1000
                val signature = CacheUtils.md5(signkey + time)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("taskId", taskId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("EmoVideoServer", "requestAiPhoto paramsObject :$paramsObject")
                val body = RequestBody.create(
                    "application/json".toMediaTypeOrNull(), paramsObject.toString()
                )

                val userId = userid
                val deviceId = time.toString()
                val packageId = context.packageName
                val platform = versionCode.toString()
                val lang = appKey
                mService.cancelAiPhoto(userId, deviceId, packageId, platform, lang, signature, true, body)
            }.onSuccess {
                Log.d("EmoVideoServer", "cancelAiPhotoTask onResponse : $it,body:${it.body()}")
                (callback as AiTaskListener?)?.onCancelAiPhotoTaskResponse(it)
            }.onFailure { //onFailure调用
                Log.d("EmoVideoServer", "cancelAiPhotoTask onFailure : $it")
                (callback as AiTaskListener?)?.onCancelAiPhotoTaskFailure(it)
            }
        }
    }

    /**
     * Sends image URLs for detection together with a ratio string, tagging each URL with its
     * position in the list.
     */
    fun createPictureDetectTask(
        context: Context, userid: String, signkey: String, imageUrls: List<String>, ratio: String
    ) {
        scope.launch {
            kotlin.runCatching {
                val time = System.currentTimeMillis() / 1000
                val signature = CacheUtils.md5(signkey + time)
                val jsonArray = JSONArray()
                try {
                    // Each entry keeps its list position, so [a, b] becomes
                    // [{index:0,imgUrl:a},{index:1,imgUrl:b}], and an empty list sends an empty
                    // imageUrls array.
                    for (index in imageUrls.indices) {
                        val imageUrl = imageUrls[index]
                        val jsonObject = JSONObject()
                        jsonObject.put("index", index)
                        jsonObject.put("imgUrl", imageUrl)
                        jsonArray.put(jsonObject)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("EmoVideoServer", "createPictureDetectTask paramsObject :$jsonArray")
                // The outer object is built after the try block, so a JSONException from these two
                // puts goes to onFailure and no request is sent.
                val paramsObject = JSONObject()
                paramsObject.put("imageUrls", jsonArray)
                paramsObject.put("ratio", ratio)
                val body = RequestBody.create(
                    "application/json".toMediaTypeOrNull(), paramsObject.toString()
                )

                val userId = userid
                val deviceId = time.toString()
                val packageId = context.packageName
                val platform = versionCode.toString()
                val lang = appKey
                mService.createPictureDetectTask(userId, deviceId, packageId, platform, lang, signature, true, body)
            }.onSuccess {
                Log.d("EmoVideoServer", "createPictureDetectTask onResponse : $it,body:${it.body()}")
                (callback as AiTaskListener?)?.onCreatePictureDetectTaskResponse(it)
            }.onFailure { //onFailure调用
                Log.d("EmoVideoServer", "createPictureDetectTask onFailure : $it")
                (callback as AiTaskListener?)?.onCreatePictureDetectTaskFailure(it)
            }
        }
    }

    companion object {
        private var screenWith = 0
    }
}
