/*
 * Sends an inpaint mask request for an image and reports the outcome through the InpaintCallback
 * set on the base server. requestInpaint launches a coroutine that signs the call with the sign
 * key plus the current time in seconds. It then builds a JSON body with the first image url and
 * calls the service. A response goes to onMaskResult, and any thrown error goes to onMaskFailure.
 */
package com.cydelor.ai.inpaint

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

class InpaintServer(mContext: Context, mService: AiApiService) :
    AiFaceServer(mContext, mService) {

    companion object {
        private var screenWith = 0
    }

    private val context = mContext
    fun requestInpaint(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        count: Int
    ) {
        // Returns at once, and the result arrives only through the callback.
        scope.launch {
            runCatching {
                // Whole seconds, so 1,234,567 ms becomes 1234; the same value is passed as the
                // time argument, which keeps it equal to the signed string.
                val time = System.currentTimeMillis() / 1000
                val n = signkey + time
                val sign = CacheUtils.md5(n)
                val paramsObject =
                    JSONObject() //创建最外层JSONObject对象（对应请求体中的最外层大括号）.
                val imageUrlsArray = JSONArray()

                try {
                    // Only the first url is sent. An empty list throws IndexOutOfBoundsException,
                    // which this catch misses, so the call ends in onMaskFailure.
                    imageUrlsArray.put(imageUrls[0])
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                paramsObject.put("imageUrls", imageUrlsArray)

                Log.d("AIGCServer", "requestInpaint paramsObject :$paramsObject")


                val requestBody: RequestBody =
                    RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

                // The package name comes from the context argument, which shadows the field of the
                // same name.
                service.requestInpaint(
                    userid,
                    time.toString(),
                    context.packageName,
                    versionCode.toString(),
                    appKey,
                    sign,
                    true,
                    requestBody,
                )
            }.onSuccess { response ->
                Log.d("AIGCServer", "requestAIGC onResponse : $response,body:${response.body()}")
                (callback as InpaintCallback?)?.onMaskResult(response)
            }.onFailure { e ->
                Log.d("AIGCServer", "requestAIGC onFailure : $e")
                (callback as InpaintCallback?)?.onMaskFailure(e)
            }

        }
    }
}
