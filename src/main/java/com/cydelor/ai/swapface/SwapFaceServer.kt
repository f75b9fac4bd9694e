/*
 * Sends a face-swap generation request on the inherited coroutine scope and returns its Job. It
 * builds a sign by digesting the caller's key together with the current time in seconds. It then
 * puts the image URLs and template ids into a JSON body and calls requestAigc. Any exception
 * thrown while building or sending is caught by runCatching and passed to the listener's
 * onFailure. A returned response goes to onResponse, with the listener cast to SwapFaceCallback.
 */
package com.cydelor.ai.swapface

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiApiService
import com.cydelor.ai.base.AiFaceServer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

class SwapFaceServer(
    private val mContext: Context,
    private val mService: AiApiService
) : AiFaceServer(mContext, mService) {

    companion object {
        var screenWith = 0
    }

    /**
     * 开始调用AIGC接口
     */
    fun requestSwapFace(
        context: Context,
        userid: String,
        signkey: String, imageUrls: List<String>, templateIds: List<String>, userLevel: Int
    ): Job {
        return scope.launch {
            runCatching {
                val requestStartCreateTime = System.currentTimeMillis()
                /**
                 * 当前秒级时间戳
                 */
                val currentTimeSeconds = System.currentTimeMillis() / 1000
                /**
                 * 请求生成Sign
                 */
                val requestSign = CacheUtils.md5(signkey + currentTimeSeconds)

                // The JSON body has two keys, imageUrls and templateIds, each holding an array in
                // input order. Empty lists produce empty arrays.
                val paramsObject = JSONObject()
                //加入图片
                val hairUrls = JSONArray()
                try {
                    for (imageUrl in imageUrls) {
                        hairUrls.put(imageUrl)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                //加入模板id
                val params = JSONArray()
                for (templateId in templateIds) {
                    params.put(templateId)
                }
                paramsObject.put("imageUrls", hairUrls)
                paramsObject.put("templateIds", params)
                Log.d("AIGCServer", "requestSwapFace paramsObject :" + paramsObject)
                val requestBody = RequestBody.create(
                    "application/json".toMediaTypeOrNull(),
                    paramsObject.toString()
                )
                // The timestamp header and the sign both use the same currentTimeSeconds value, so
                // 12,345 ms becomes 12 in both places. The boolean argument is always true.
                mService.requestSwapFace(
                    userid,
                    currentTimeSeconds.toString(),
                    context.packageName,
                    versionCode.toString(),
                    appKey,
                    requestSign,
                    true,
                    requestBody
                )
            }.onSuccess {
                Log.d("AIGCServer", "requestAIGC onResponse : " + it + ",body:" + it.body())
                (callback as SwapFaceCallback?)?.getAigcResultSuccess(it)
            }.onFailure {
                Log.d("AIGCServer", "requestAIGC onFailure : " + it)
                (callback as SwapFaceCallback?)?.requestAigcFailure(it)
            }
        }
    }

}
