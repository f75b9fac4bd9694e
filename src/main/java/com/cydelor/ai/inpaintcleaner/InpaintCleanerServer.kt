/*
 * Sends an inpaint-clean request on the server's coroutine scope. It signs the key with the
 * current Unix second, wraps the single image and mask URLs in JSON arrays, and posts them through
 * the API service. Every outcome, either the response or any thrown exception, goes to the
 * callback, cast as FaceDrivenApi.
 */
package com.cydelor.ai.inpaintcleaner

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

class InpaintCleanerServer constructor(
    private val mContext: Context,
    private val mService: AiApiService,
) : AiFaceServer(mContext,mService) {

    /**
     * This method returns at once. The result arrives only through the callback, and nothing is
     * reported if callback is null.
     */
    fun requestInpaintCleaner(
        context: Context,
        userid: String,
        signkey: String,
        imageUrl: String,
        maskUrl: String,
        width: Int
    ) {
        scope.launch {
            System.currentTimeMillis()
            // runCatching turns an exception from signing, JSON building or the network call into
            // a failed result instead of ending the coroutine with it.
            val result = runCatching {
                val currentTimestamp = System.currentTimeMillis()
                // The whole-second timestamp is both appended to the key before signing and sent
                // as the time field, so the two share one clock reading; for example, key "k" at
                // 5000 ms gives second 5 and signs "k5".
                val second = currentTimestamp / 1000
                val signkey1 = signkey + second
                val s = CacheUtils.md5(signkey1)
                val paramsObject = JSONObject()

                val imageUrlsArray = JSONArray()
                try {
                    imageUrlsArray.put(imageUrl)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val maskUrlsArray = JSONArray()
                maskUrlsArray.put(maskUrl)

                // 填充 JSONObject 的 imageUrls 字段
                paramsObject.put("imageUrls", imageUrlsArray)

                // 填充 JSONObject 的 maskUrls 字段
                paramsObject.put("maskUrls", maskUrlsArray)
                // The logged and sent JSON has the shape {"imageUrls":["a"],"maskUrls":["b"]}.
                Log.d(TAG, "requestInpaintCleaner paramsObject :" + paramsObject)

                // 使用紧凑的 JSON 字符串创建 RequestBody
                val body = RequestBody.create(
                    "application/json".toMediaTypeOrNull(),  // 指定正确的 MediaType
                    paramsObject.toString()  // 设置紧凑的 JSON 字符串
                )
                mService.requestInpaintCleaner(
                    userid,
                    second.toString(),
                    context.packageName,
                    versionCode.toString(),
                    appKey,
                    s,
                    true,
                    body
                )
            }

            result.onSuccess {
                Log.d(TAG, "requestAIGC onResponse : $it,body:${it.body()}")
                (callback as FaceDrivenApi?)?.onResultResponse(it)
            }

            // Only one of this branch and onSuccess runs for a given result.
            result.exceptionOrNull()?.let {
                Log.d(TAG, "requestAIGC onFailure : $it")
                (callback as FaceDrivenApi?)?.onResultFailure(it)
            }
        }
    }

    companion object {
        private const val TAG = "AIGCServer"
        private var screenWith: Int = 0
    }

}
