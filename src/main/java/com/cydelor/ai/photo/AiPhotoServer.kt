/*
 * Sends the app's photo, face-key, custom-model and picture-detect requests to AiApiService, each
 * on a coroutine started from scope, so every public method returns at once and reports only
 * through the stored AiPhotoCallback. Most methods forward their arguments, with this server, the
 * user id and the context, to a matching request helper. cancelCustomModel, createAiPhotoModel and
 * createAiPhotoTask build the JSON body themselves, sign the key joined with the current time in
 * seconds, and call the service directly. Call setListener before a request, or its result is
 * dropped.
 */
package com.cydelor.ai.photo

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

class AiPhotoServer(private val mContext: Context, private val mService: AiApiService): AiFaceServer(mContext, mService) {

    companion object {
        private const val TAG = "AiPhotoServer"
        /**
         * Lives in the companion object, so one value is shared by every instance of this class.
         */
        var screenWith = 0
    }

    /**
     * Results are later read back with getCallback() and cast to AiPhotoCallback; passing null
     * makes every later result be ignored.
     */
    fun setListener(callback: AiPhotoCallback?) {
        setCallback(callback)
    }

    fun getFaceInfo(
        context: Context,
        userid: String,
        imageUrls: MutableList<String>,
        signKey: String
    ) {
        // The launch is not awaited, so a result can arrive after the caller has moved on, and
        // calls made back to back may finish in any order.
        scope.launch {
            getFaceInfoRequest(signKey, imageUrls, userid, context)
        }
    }

    fun queryFaceKeyTask(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            queryFaceKeyTask(signKey, jobId, userid, context)
        }
    }

    fun requestFaceKeyTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: MutableList<String>,
        map: HashMap<String, String>?
    ) {
        scope.launch {
            // map may be null and is passed through unchanged; the helper decides how an absent
            // map is sent.
            com.cydelor.ai.photo.requestFaceKeyTask(signkey, imageUrls, map, this@AiPhotoServer, userid, context)
        }
    }

    fun cancelCustomModel(context: Context, taskId: String, userid: String, signKey: String
    ) {
        scope.launch {
            // runCatching covers building the body and the service call, so any thrown exception,
            // including a network error, reaches onFailure instead of ending the coroutine.
            val result = runCatching {
                // Seconds, not milliseconds: 1234567 ms becomes 1234. The same value is signed and
                // sent as the timestamp argument, so the two always match.
                val time = (System.currentTimeMillis() / 1000)
                val sign = CacheUtils.md5(signKey + time)
                val requestData = JSONObject()
                // A JSONException here is only printed, so the request still goes out with
                // whatever fields were already set.
                try {
                    requestData.put("taskId", taskId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val requestBody: RequestBody =
                    RequestBody.create("application/json".toMediaTypeOrNull(), requestData.toString())

                // Arguments are positional: user id, timestamp, package name, app version, client
                // info, signature, the true flag, then the body.
                mService.cancelCustomModel(
                    userid, time.toString(), context.packageName,
                    versionCode.toString(), appKey, sign, true, requestBody
                )
            }
            // Success means the call returned a response object, not that the server accepted the
            // request; the callback must inspect the response and its body.
            result.onSuccess {
                Log.d(TAG, "cancelCustomModel onResponse : ${it},body:${it.body()}")
                (getCallback() as AiPhotoCallback?)?.onCancelCustomModelSuccess(it)
            }
            result.onFailure {
                Log.d(TAG, "cancelCustomModel onFailure : $it")
                (getCallback() as AiPhotoCallback?)?.onCancelCustomModelFailure(it)

            }
        }
    }

    fun createCustomModel(
        context: Context,
        userid: String,
        signkey: String,
        videoUrl: String,
        loraType: Int,
        token: String
    ) {
        scope.launch {
            // loraType, videoUrl and token go to the helper as given; no checks are made here.
            createCustomModelRequest(signkey, loraType, videoUrl, token, userid, context)
        }
    }

    fun queryCustomModels(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            queryCustomModels(signKey, jobId, userid, context)
        }
    }

    fun queryAiPhotoModels(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            queryAiPhotoModelsRequest(signKey, jobId, userid, context)
        }
    }

    fun queryAiPhotoTask(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            queryAiPhotoTask(signKey, jobId, userid, context)
        }
    }

    fun createAiPhotoModel(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        num: Int,
        token: String,
        roopImage: String
    ) {
        scope.launch {
            val result = runCatching {
                val time = System.currentTimeMillis() / 1000
                // The local signKey holds the computed signature and shadows nothing, because the
                // parameter is spelled signkey; mixing up the two would send the raw key.
                val signKey = CacheUtils.md5(signkey + time)
                val source = JSONObject()
                val imageUrlsParams = JSONArray()
                try {
                    for (url in imageUrls) {
                        imageUrlsParams.put(url)
                    }
                    // The num argument is sent under the name "level".
                    source.put("level", num)
                    source.put("imageUrls", imageUrlsParams)
                    source.put("roopImage", roopImage)
                    source.put("deviceToken", token)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The logged JSON includes the device token.
                Log.d(TAG, "requestAiPhoto paramsObject :$source")
                val requestBody: RequestBody =
                    RequestBody.create("application/json".toMediaTypeOrNull(), source.toString())

                mService.createAiPhotoModel(
                    userid, time.toString(), context.packageName,
                    versionCode.toString(), appKey, signKey, true, requestBody
                )
            }
            result.onSuccess {
                Log.d(TAG, "requestAiPhoto onResponse : ${it},body:${it.body()}")
                (getCallback() as AiPhotoCallback?)?.onCreateAiPhotoModelSuccess(it)
            }
            result.onFailure {
                Log.d(TAG, "requestAiPhoto onFailure : $it")
                (getCallback() as AiPhotoCallback?)?.onCreateAiPhotoModelFailure(it)

            }
        }

    }

    fun createAiPhotoTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        num: Int,
        loraId: String,
        params: HashMap<String, String>,
        token: String
    ) {
        scope.launch {
            val result = runCatching {
                val time = System.currentTimeMillis() / 1000
                val signKey = CacheUtils.md5(signkey + time)
                val source = JSONObject()
                val imageUrlsParams = JSONArray()
                for (url in imageUrls) {
                    imageUrlsParams.put(url)
                }
                // Caller params are written first, so the token, loraId and imageUrls set below
                // replace any params entries with the same names.
                if (params.isNotEmpty()) {
                    try {
                        // A JSONException stops copying at the failing entry; entries after it are
                        // lost, but the request is still sent.
                        for ((key, value) in params) {
                            source.put(key, value)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                try {
                    source.put("token", token)
                    source.put("loraId", loraId)
                    source.put("imageUrls", imageUrlsParams)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d(TAG, "requestAiPhoto paramsObject :$source")
                val requestBody: RequestBody =
                    RequestBody.create("application/json".toMediaTypeOrNull(), source.toString())

                mService.createAiPhotoTask(
                    userid, time.toString(), context.packageName,
                    versionCode.toString(), appKey, signKey, true, requestBody
                )
            }
            // Both create methods log with the same "requestAiPhoto" text, so log lines alone do
            // not show which endpoint answered.
            result.onSuccess {
                Log.d(TAG, "requestAiPhoto onResponse : ${it},body:${it.body()}")
                (getCallback() as AiPhotoCallback?)?.onCreateAiPhotoTaskSuccess(it)
            }
            result.onFailure {
                Log.d(TAG, "requestAiPhoto onFailure : $it")
                (getCallback() as AiPhotoCallback?)?.onCreateAiPhotoTaskFailure(it)
            }
        }

    }

    fun queryPictureDetectTask(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            queryPictureDetectTask(signKey, jobId, userid, context)
        }
    }

    fun createPictureDetectTask(
        context: Context,
        userid: String,
        signkey: String,
        imageUrls: List<String>,
        num: Int
    ) {
        scope.launch {
            // imageUrls is passed as given, and an empty list is not rejected here; num is not
            // forwarded to the helper.
            createPictureDetectTaskRequest(signkey, imageUrls, userid, context)
        }
    }
}
