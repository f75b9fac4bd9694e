/*
 * Sends two signed JSON POST requests through the injected AiApiService: one submits image URLs
 * and effect options for a baby prediction, and the other asks for a task's result by taskId. Both
 * run in a coroutine from the base class scope and return nothing to the caller. Each signs its
 * request with a key built from the sign key plus the current Unix-seconds timestamp. Each reports
 * the service response or any thrown exception to the shared base-class callback, cast to
 * BabyPredictCallback.
 */
package com.cydelor.ai.babypredict

import android.content.Context
import android.text.TextUtils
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

class BabyPredictServer(
    private val mContext: Context,
    private val mService: AiApiService,
) : AiFaceServer(mContext, mService) {
    /**
     * Starts the prediction asynchronously; the outcome reaches only onRequestResponse or
     * onRequestFailure on the callback.
     */
    fun requestBabyPredict(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        effectType: Int,
        gender: String,
        prompt: String,
        level: Int,
    ) {
        scope.launch {
            // runCatching routes any exception from signing, JSON building or the network call to
            // onFailure instead of ending the coroutine.
            runCatching {
                val firstTime = System.currentTimeMillis()
                // Whole seconds, for example 12345678 ms becomes 12345; this one value feeds both
                // the signature and the timestamp argument, so they always agree.
                val timeStamp = System.currentTimeMillis() / 1000
                // The signed text is the sign key with the timestamp appended, for example "abc"
                // and 12345 give "abc12345".
                val key = CacheUtils.md5(signkey + timeStamp)

                val paramsObject = JSONObject()
                val imgUrlArray = JSONArray()
                try {
                    for (imageUrl in imageUrls) {
                        imgUrlArray.put(imageUrl)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                paramsObject.put("imageUrls", imgUrlArray)
                paramsObject.put("effectType", effectType)
                // An empty gender leaves the key out of the body entirely rather than sending an
                // empty value.
                if (!TextUtils.isEmpty(gender)) {
                    paramsObject.put("gender", gender)
                }
                // The prompt argument is sent under the skinColor key.
                paramsObject.put("skinColor", prompt)
                paramsObject.put("level", level)

                Log.d("AIGCServer", "requestBabyPredict paramsObject :" + paramsObject)

                val requestBody = RequestBody.create(
                    "application/json".toMediaTypeOrNull(),
                    paramsObject.toString()
                )

                // This call's return value is the runCatching result handed to onSuccess.
                mService.requestBabyPredict(
                    userid, timeStamp.toString(), context.packageName,
                    versionCode.toString(), appKey, key, true, requestBody
                )

            }.onSuccess { response ->
                Log.d(
                    "AIGCServer",
                    "requestBabyPredict onResponse : " + response + ",body:" + response.body()
                )
                (callback as BabyPredictCallback?)?.onRequestSuccess(response)
            }.onFailure { ex ->
                Log.d("AIGCServer", "requestBabyPredict onFailure : $ex")
                (callback as BabyPredictCallback?)?.onRequestFailure(ex)
            }
        }
    }

    /**
     * Builds a body holding only taskId and signs it the same way as the submit call; results go
     * to onResultResponse or onResultFailure.
     */
    fun requestBabyPredictResult(
        context: Context,
        userid: String,
        taskId: String,
        signKey: String
    ) {
        scope.launch {
            runCatching {
                val timeStamp = System.currentTimeMillis() / 1000
                val key = CacheUtils.md5(signKey + timeStamp)

                val paramsObject = JSONObject()
                try {
                    paramsObject.put("taskId", taskId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AIGCServer", "requestBabyPredictResult paramsObject :" + paramsObject)
                val requestBody = RequestBody.create(
                    "application/json".toMediaTypeOrNull(),
                    paramsObject.toString()
                )
                mService.getBabyPredictResult(
                    userid, timeStamp.toString(), context.packageName,
                    versionCode.toString(), appKey, key, true, requestBody
                )
            }.onSuccess {
                // With a null callback the response is only logged.
                Log.d(
                    "AIGCServer",
                    "requestBabyPredictResult onResponse : " + it + ",body:" + it.body()
                )
                (callback as BabyPredictCallback?)?.onResultResponse(it)
            }.onFailure {
                Log.d("AIGCServer", "requestBabyPredictResult onFailure : $it")
                (callback as BabyPredictCallback?)?.onResultFailure(it)
            }
        }
    }
    companion object {
        private var screenWith = 0
    }
}
