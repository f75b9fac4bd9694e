/*
 * Sends the two baby-prediction HTTP calls, submitting a job and fetching its result, on the
 * inherited coroutine scope. Each call signs with the sign key plus the current Unix time in
 * seconds and builds a JSON body. It then calls AiApiService with the user id, timestamp, package
 * name, app version, app key and signature. The response, or any thrown exception, goes to the
 * registered callback cast to BabyPredictCallback, so that callback must be set before a request
 * is made. When no callback is set, the outcome is only logged.
 */
package com.cydelor.ai.babypredictV2

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiApiService
import com.cydelor.ai.base.AiFaceServer
import kotlinx.coroutines.launch
import com.cydelor.ai.babypredict.BabyPredictCallback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BabyPredictServerV2(mContext : Context , mService : AiApiService) : AiFaceServer(mContext,mService) {
    private val context : Context
    init {
        this.context = mContext
    }

    /**
     * Submits the image URLs with token, optional gender, skin type as tag, and level.
     */
    fun requestBabyPredict(context: Context, userid: String, signkey: String, imageUrls: MutableList<String>, token : String, gender: String , skinType: String,level : Int) {
        scope.launch {
            // runCatching routes any exception, from JSON building or the network call, to
            // onFailure rather than ending the coroutine with an error.
            runCatching {
                // Milliseconds are cut to whole seconds, e.g. 12345678 becomes 12345, and the same
                // value is sent as the timestamp beside the signature.
                var timestamp: Long = (System.currentTimeMillis() / 1000)
                var clientSign: String = sign.CacheUtils.md5(signkey + timestamp)

                val paramsObject =  JSONObject()
                val imageUrlArray = JSONArray()
                try {
                    for (item in imageUrls){
                        imageUrlArray.put(item)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                paramsObject?.put("imageUrls",imageUrlArray)
                paramsObject?.put("token",token)
                // An empty gender is left out of the body; every other field is always included.
                if (!TextUtils.isEmpty(gender)) {
                    paramsObject.put("gender", gender)
                }
                paramsObject?.put("tag",skinType)
                paramsObject?.put("level", level)

                Log.d("AIGCServer" , "requestBabyPredict paramsObject :" + paramsObject)

                // An empty imageUrls list still yields an empty JSON array in the body.
                var params: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(),paramsObject.toString())

               // The service's return value becomes it in onSuccess and reaches the callback
               // unchanged.
               service.requestBabyPredict(userid ,timestamp.toString() , context.getPackageName() , versionCode.toString(), appKey , clientSign , true , params)
            }.onSuccess {
                Log.d("AIGCServer" , "requestBabyPredict onResponse : $it,body:${it.body()}")
                (callback as BabyPredictCallback?)?.onRequestSuccess(it)
            }.onFailure {
                Log.d("AIGCServer" , "requestBabyPredict onFailure : $it")
                (callback as BabyPredictCallback?)?.onRequestFailure(it)
            }
        }
    }

    /**
     * Fetches the result of the job named by taskId, using the same signing scheme and a body
     * holding only taskId.
     */
    fun requestBabyPredictResult(context: Context, userid: String, taskId: String , signKey: String) {
        scope.launch {
            runCatching {
                var timestamp: Long = (System.currentTimeMillis() / 1000)
                var clientSign: String = sign.CacheUtils.md5(signKey + timestamp)

                val paramsObject =  JSONObject()
                try {
                    paramsObject?.put("taskId", taskId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AIGCServer" , "requestBabyPredictResult paramsObject :" + paramsObject)

                var params: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(),paramsObject.toString())

                service.getBabyPredictResult(userid ,timestamp.toString() , context.getPackageName() , versionCode.toString(), appKey , clientSign , true , params)
            }.onSuccess {
                Log.d("AIGCServer" , "requestBabyPredictResult onResponse : $it,body:${it.body()}")
                (callback as BabyPredictCallback?)?.onResultResponse(it)
            }.onFailure {
                Log.d("AIGCServer" , "requestBabyPredictResult onFailure : $it")
                (callback as BabyPredictCallback?)?.onResultFailure(it)
            }
        }
    }


    companion object {
       private var screenWith: Int = 0
    }
}
