/*
 * Sends AIGC generation, customize, cancel and result-query requests to the API service and passes
 * each outcome to the callback cast as AigcCallback. Every method takes the same path: launch on
 * scope, take a seconds timestamp, sign it with MD5 of signKey plus that timestamp, build a JSON
 * body, call one service method with user id, timestamp, package name, versionCode, appKey and
 * sign, then route the response or any thrown error to the callback. Generation and customize
 * requests share the onRequest callbacks, both cancels share onCancel, and both result queries
 * share onResult. The screen width sent with generation requests is measured once and kept in the
 * companion.
 */
package com.cydelor.ai.aigc

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.google.gson.Gson
import com.cydelor.ai.aigc.customize.CustomizeParam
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
 * Uses scope, callback, versionCode and appKey without declaring them here, so they come from
 * AiFaceServer; every public method only launches a coroutine and returns before the network call
 * finishes.
 */
open class AIGCServer(private val mContext: Context, private val mService: AiApiService) : AiFaceServer(mContext, mService) {

    companion object {
        /**
         * Screen width in pixels, shared by all instances; 0 means not measured yet, so the first
         * requestAIGC call fills it and later calls reuse it.
         */
        var screenWidth = 0
    }

    /**
     * Builds the generation body and picks the endpoint by tagPage; priority is sent as "level"
     * and token as "token", and the result goes to onRequestResponse or onRequestFailure.
     */
    open fun requestAIGC(
        context: Context,
        userid: String,
        signkey: String,
        params: HashMap<String, String>,
        imageUrls: List<String>,
        priority: Int = 0,
        token: String,
        tagPage: Int = 2
    ) {
        scope.launch {
            // Any exception thrown while building the body or during the service call ends in
            // onFailure instead of escaping the coroutine.
            runCatching {
                System.currentTimeMillis()
                // Whole seconds, e.g. 12345678 ms gives 12345; the same value is passed to the
                // service as a string so it matches the one inside the sign.
                var timestamp = System.currentTimeMillis()/1000
                var signStr = signkey + timestamp
                // MD5 of signKey followed by the seconds timestamp, e.g. key "k" at 12345 hashes
                // the text "k12345".
                val sign =  CacheUtils.md5(signStr)
                val parent = JSONObject()
                parent.put("style", "aiGenerate")
                // With an empty map no "params" key is written at all.
                if (params.size > 0) {
                    val paramsObject = JSONObject()
                    try {
                        for (entry in params.entries) {
                            paramsObject.put(entry.key,
                                entry.value)
                        }
                        // params is stored as a string holding JSON, not as a nested object, e.g.
                        // the map {a=1} becomes the string "{\"a\":\"1\"}".
                        parent.put("params", paramsObject.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                val requestArray = JSONArray()
                // Each URL keeps its list position, e.g. ["u0","u1"] becomes
                // [{"index":0,"imgUrl":"u0"},{"index":1,"imgUrl":"u1"}]; an empty list sends an
                // empty array.
                imageUrls.forEachIndexed { index, item ->
                    val requestObject = JSONObject()
                    try {
                        requestObject.put("index", index)
                        requestObject.put("imgUrl", item)
                        requestArray.put(requestObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                parent.put("requestUrls", requestArray)
                val originObject = JSONObject()
                try {
                    originObject.put("styleParams", parent)
                    // "level" carries the priority argument, which defaults to 0.
                    originObject.put("level", priority)
                    originObject.put("token", token)

                    // 获取屏幕宽度
                    if (screenWidth == 0) {
                        // Takes widthPixels from the default display's metrics through the
                        // context's WindowManager.
                        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val dm = DisplayMetrics()
                        wm.defaultDisplay.getMetrics(dm)
                        screenWidth = dm.widthPixels
                    }
                    // The width sent is always the value cached by the first call of any instance.
                    originObject.put("width", screenWidth)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AIGCServer", "requestAIGC paramsObject :$originObject")
                // Body is the JSON text of originObject with media type application/json.
                val reBody = RequestBody.create("application/json".toMediaTypeOrNull(), originObject.toString())
                // tagPage 2, the default, goes to requestAigcSingle, 3 goes to requestAigcMulti,
                // and any other value goes to requestAigc.
                if (tagPage == 2){
                    return@runCatching mService.requestAigcSingle(userid, "$timestamp", context.packageName, versionCode.toString(),appKey, sign, true, reBody)
                }else if (tagPage == 3){
                    return@runCatching mService.requestAigcMulti(userid, "$timestamp", context.packageName, versionCode.toString(),appKey, sign, true, reBody)
                } else {
                    return@runCatching mService.requestAigc(userid, "$timestamp", context.packageName, versionCode.toString(),appKey, sign, true, reBody)
                }
            }.onSuccess {
                // The callback is cast to AigcCallback? and a null callback is skipped, so the
                // response is only logged.
                Log.d("AIGCServer", "requestAIGC onResponse : $it,body:${it.body()}")
                (callback as AigcCallback?)?.onRequestSuccess(it)
            }.onFailure {
                Log.d("AIGCServer", "requestAIGC onFailure : $it")
                (callback as AigcCallback?)?.onRequestFailure(it)
            }
        }
    }

    /**
     * Asks the service to cancel a generation job; the body holds only jobId, e.g. {"jobId":"j1"},
     * and results go to onCancelResponse or onCancelFailure.
     */
    fun cancelAIGC(
            context: Context,
            jobId: String,
            userid: String,
            signKey: String
    ) {
        scope.launch {
            runCatching {
                var timestamp = System.currentTimeMillis()/1000
                var signStr = signKey + timestamp
                val sign =  CacheUtils.md5(signStr)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("jobId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val reBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                return@runCatching mService.cancelAigc(userid, "$timestamp", context.packageName, versionCode.toString(), appKey, sign, true, reBody)
            }.onSuccess {
                Log.d("AIGCServer", "cancelAIGC onResponse : $it,body:${it.body()}")
                (callback as AigcCallback?)?.onCancelResponse(it)
            }.onFailure {
                Log.d("AIGCServer", "cancelAIGC onFailure : $it")
                (callback as AigcCallback?)?.onCancelFailure(it)
            }

        }

    }

    /**
     * Gson turns the whole CustomizeParam into the body, so its field names become the JSON keys;
     * results share onRequestResponse and onRequestFailure with requestAIGC.
     */
    fun requestAIGCCustomize(context: Context, userid: String, signKey: String, customizeParam: CustomizeParam) {
        scope.launch {
            runCatching {
                val timestamp = System.currentTimeMillis() / 1000
                val sign = CacheUtils.md5(signKey + timestamp)
                val paramsObject = Gson().toJson(customizeParam)
                // Logs the exact JSON text that becomes the body.
                Log.d("AIGCServer", "requestAIGCCustomize paramsObject :$paramsObject")
                val reBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject)
                return@runCatching mService.requestAigcCustomize(userid, "$timestamp", context.packageName, versionCode.toString(), appKey, sign, true, reBody)
            }.onSuccess {
                Log.d("AIGCServer", "requestAIGC onResponse : $it,body:${it.body()}")
                (callback as AigcCallback?)?.onRequestSuccess(it)
            }.onFailure {
                Log.d("AIGCServer", "requestAIGC onFailure : $it")
                (callback as AigcCallback?)?.onRequestFailure(it)
            }
        }
    }

    /**
     * Like cancelAIGC but sent to cancelAiCustomize, with reason written next to jobId in the
     * body.
     */
    fun cancelAiCustomize(context: Context, jobId: String, reason: String, userid: String, signKey: String) {
        scope.launch {
            runCatching {
                val timestamp = System.currentTimeMillis() / 1000
                val sign = CacheUtils.md5(signKey + timestamp)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("jobId", jobId)
                    paramsObject.put("reason", reason)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val reBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                return@runCatching mService.cancelAiCustomize(userid, "$timestamp", context.packageName, versionCode.toString(), appKey, sign, true, reBody)
            }.onSuccess {
                Log.d("AIGCServer", "cancelAIGC onResponse : $it,body:${it.body()}")
                (callback as AigcCallback?)?.onCancelResponse(it)
            }.onFailure {
                Log.d("AIGCServer", "cancelAIGC onFailure : $it")
                (callback as AigcCallback?)?.onCancelFailure(it)
            }
        }
    }

    /**
     * Queries a generation job by jobId with a body like {"jobId":"j1"}; the response reaches
     * onResultResponse and errors reach onResultFailure.
     */
    fun requestAIGCResult(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            runCatching {
                var timestamp = System.currentTimeMillis()/1000
                var signStr = signKey + timestamp
                val sign =  CacheUtils.md5(signStr)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("jobId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AIGCServer", "requestAIGCResult paramsObject :$paramsObject")
                val reBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                return@runCatching mService.requestAigcResult(userid, "$timestamp", context.packageName, versionCode.toString(), appKey, sign, true, reBody)
            }.onSuccess {
                Log.d("AIGCServer", "requestAIGCResult onResponse : $it,body:${it.body()}")
                (callback as AigcCallback?)?.onResultResponse(it)
            }.onFailure {
                Log.d("AIGCServer", "requestAIGCResult onFailure : $it")
                (callback as AigcCallback?)?.onResultFailure(it)
            }
        }
    }

    /**
     * Same body as requestAIGCResult but sent to requestAiCustomizeResult, so results of both job
     * kinds arrive through the same onResult callbacks and the same log tag text.
     */
    fun requestAiCustomizeResult(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            runCatching {
                val timestamp = System.currentTimeMillis() / 1000
                val sign = CacheUtils.md5(signKey + timestamp)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("jobId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AIGCServer", "requestAIGCResult paramsObject :$paramsObject")
                val reBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                return@runCatching mService.requestAiCustomizeResult(userid, "$timestamp", context.packageName, versionCode.toString(), appKey, sign, true, reBody)
            }.onSuccess {
                Log.d("AIGCServer", "requestAIGCResult onResponse : $it,body:${it.body()}")
                (callback as AigcCallback?)?.onResultResponse(it)
            }.onFailure {
                Log.d("AIGCServer", "requestAIGCResult onFailure : $it")
                (callback as AigcCallback?)?.onResultFailure(it)
            }
        }
    }

}
