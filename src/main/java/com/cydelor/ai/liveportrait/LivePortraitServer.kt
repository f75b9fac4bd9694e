/*
 * Sends live-portrait create and query requests to the AiApiService inside coroutines launched on
 * the inherited scope, and reports each result to the registered TaskCallback. Each call signs
 * with the sign key plus a seconds timestamp and passes that same timestamp, the package name,
 * version code and app id with a JSON body. Any exception while building or sending is caught by
 * runCatching and routed to the failure callback instead of escaping the coroutine.
 */
package com.cydelor.ai.liveportrait

import android.content.Context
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

class LivePortraitServer(private val mContext: Context, private val mService: AiApiService) :
    AiFaceServer(mContext, mService) {

    companion object {
        /**
         * A single mutable value shared by all instances of this class.
         */
        var screenWith = 0
    }

    fun createLivePortraitTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        level: Int,
        token: String,
        modelId: String,
        ifFace: Boolean
    ) {
        scope.launch {
            runCatching {
                val random = System.currentTimeMillis()
                // This value is in seconds, not milliseconds, and it both feeds the sign and is
                // sent as the timestamp argument, so the two must stay in step.
                val timeStamp = System.currentTimeMillis() / 1000
                val sign = CacheUtils.md5(signkey + timeStamp)
                val imageJarray = JSONArray()
                // A JSONException here is printed and swallowed, and the request still goes out
                // with whatever URLs were added.
                try {
                    for (url in imageUrls) {
                        imageJarray.put(url)
                    }
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }

                val paramsObject = JSONObject()
                try {
                    paramsObject.put("ifFace", ifFace)
                    paramsObject.put("modelId", modelId)
                    paramsObject.put("imageUrls", imageJarray)
                    paramsObject.put("level", level)
                    paramsObject.put("token", token)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // token 不写入日志
                val logObject = JSONObject(paramsObject.toString())
                logObject.remove("token")
                Log.d("LivePortraitServer", "requestLivePortrait paramsObject :$logObject")

                val body =
                    RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

                // The response goes to onCreateTaskResponse through the callback cast to
                // TaskCallback, and any throw up to here goes to onCreateTaskFailure. If no
                // callback is present, either result is dropped.
                mService.requestLivePortrait(
                    userid,
                    timeStamp.toString(),
                    context.packageName,
                    versionCode.toString(),
                    appKey,
                    sign,
                    true,
                    body
                )
            }.onSuccess { response ->
                Log.d("LivePortraitServer", "requestLivePortrait onResponse : $response,body:${response.body()}")
                (callback as TaskCallback?)?.onCreateResponse(response)
            }.onFailure { t ->
                Log.d("LivePortraitServer", "requestLivePortrait onFailure : $t")
                (callback as TaskCallback?)?.onCreateFailure(t)
            }
        }
    }

    fun queryLivePortraitTask(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            runCatching {
                val timeStamp = System.currentTimeMillis() / 1000
                val sign = CacheUtils.md5(signKey + timeStamp)

                // The query body carries only the task id and, unlike creation, sends no token.
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("taskId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("LivePortraitServer", "requestLivePortraitResult paramsObject :$paramsObject")

                val body = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

                mService.requestLivePortraitResult(
                    userid,
                    timeStamp.toString(),
                    context.packageName,
                    versionCode.toString(),
                    appKey,
                    sign,
                    true,
                    body
                )
            }.onSuccess { response ->
                Log.d("LivePortraitServer", "requestLivePortraitResult onResponse : $response,body:${response.body()}")

                (callback as TaskCallback?)?.onResultResponse(response)
            }.onFailure { t ->
                Log.d("LivePortraitServer", "requestLivePortraitResult onFailure : $t")
                (callback as TaskCallback?)?.onResultFailure(t)
            }
        }
    }

    /**
     * Stores the callback that both request methods look up when their coroutine finishes, so it
     * must be set before a result arrives or that result is lost.
     */
    fun setCallback(callback: TaskCallback?) {
        super.setCallback(callback)
    }

}
