/*
 * Sends signed requests for image-to-video work: starting a video HD task, listing pose sequence
 * ids, and polling photo and video tasks. Every method follows the same path: take the current
 * time in seconds, sign the secret plus that time, build a JSON body, then make a suspend call on
 * the passed server's service. The outcome, success or thrown error, goes to that server's
 * callback, cast to AiVideoCallback. All state is read from the imageVideoServer argument, not
 * from this object: it holds the request bodies that Image2VideoServer launches.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils
import kotlin.coroutines.cancellation.CancellationException

internal object Image2VideoServerBlocks {
    private const val TAG = "Image2VideoServer"

    /**
     * Sends taskId, level, the caller's deviceToken and any extra params as the JSON body, then
     * reports to onCreateVideoHdResult or onCreateVideoHdError.
     */
    suspend fun createVideoHdTaskVidu(
        signSecret: String,
        taskId: String,
        level: Int,
        deviceToken: String,
        ifTest: Boolean,
        params: HashMap<String, String>?,
        imageVideoServer: Image2VideoServer,
        appId: String,
        context: Context,
    ) {
        runCatching {
            // Seconds, not milliseconds: 1234567 ms gives 1234, and "1234" is both signed and
            // passed as the timestamp argument, so the two always match.
            val curTime = System.currentTimeMillis() / 1000
            // Request signature over the secret and the timestamp in seconds
            val sign = CacheUtils.md5(signSecret + curTime)
            val paramsObject = JSONObject()
            try {
                paramsObject.put("taskId", taskId)
                paramsObject.put("level", level)
                paramsObject.put("deviceToken", deviceToken)
                // When ifTest is false the key is left out entirely rather than sent as false.
                if (ifTest) {
                    paramsObject.put("ifTest", ifTest)
                }
                // Extra params are added last, so an entry named taskId, level or deviceToken
                // replaces the fixed value above it.
                params?.forEach {
                    paramsObject.put(it.key, it.value)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Log.d(TAG, "createVideoHdTask paramsObject :$paramsObject")
            val body: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
            // The header device token comes from imageVideoServer.appKey, which can differ
            // from the deviceToken argument placed in the body.
            imageVideoServer.service.createVideoHdTask(
                appId,
                curTime.toString(),
                context.packageName,
                imageVideoServer.versionCode.toString(),
                imageVideoServer.appKey,
                sign,
                true,
                body
            )
        }.onSuccess { result ->
            Log.d(TAG, "createVideoHdTaskVidu onResponse : $result,body:${result.body()}")
            // The cast runs outside runCatching, so a non-null callback of another type throws
            // ClassCastException to the caller; a null callback just drops the result.
            val callback = imageVideoServer.callback as AiVideoCallback?
            callback?.onCreateVideoHdResponse(result)
        }.onFailure { e ->
            if (e is CancellationException) throw e
            Log.d(TAG, "createVideoHdTaskVidu onFailure : $e")
            // Any Throwable from signing, building the body or the service call ends up here,
            // including a failed network call.
            val callback = imageVideoServer.callback as AiVideoCallback?
            callback?.onCreateVideoHdFailure(e)
        }
    }

    /**
     * Sends no body, only the signed arguments, and reports to onPoseSequenceIdResult or
     * onPoseSequenceIdError.
     */
    suspend fun getAllPoseSequenceId(
        signSecret: String,
        imageVideoServer: Image2VideoServer,
        appId: String,
        context: Context,
    ) {
        runCatching {
            val curTime = System.currentTimeMillis() / 1000
            val sign = CacheUtils.md5(signSecret + curTime)
            val paramsObject = JSONObject()
            Log.d(TAG, "getAllPoseSequenceId paramsObject :$paramsObject")
            val body: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

            imageVideoServer.service.getAllPoseSequenceId(
                appId,
                curTime.toString(),
                context.packageName,
                imageVideoServer.versionCode.toString(),
                imageVideoServer.appKey,
                sign,
                true
            )
        }.onSuccess { result ->
            Log.d(TAG, "getAllPoseSequenceId onResponse : $result,body:${result.body()}")
            val callback = imageVideoServer.callback as AiVideoCallback?
            callback?.onPoseSequenceIdResult(result)
        }.onFailure { e ->
            Log.d(TAG, "getAllPoseSequenceId onFailure : $e")
            val callback = imageVideoServer.callback as AiVideoCallback?
            callback?.onPoseSequenceIdError(e)
        }
    }

    /**
     * Polls a task by taskId through requestAiPhotoResult; ifTest is included only when true.
     */
    suspend fun queryAiPhotoTask(
        signSecret: String,
        taskId: String,
        ifTest: Boolean,
        imageVideoServer: Image2VideoServer,
        appId: String,
        context: Context,
    ) {
        runCatching {
            val curTime = System.currentTimeMillis() / 1000
            val sign = CacheUtils.md5(signSecret + curTime)
            val paramsObject = JSONObject()
            try {
                paramsObject.put("taskId", taskId)
                if (ifTest) {
                    paramsObject.put("ifTest", ifTest)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Log.d(TAG, "requestAiPhotoResult paramsObject :$paramsObject")

            val body: RequestBody = RequestBody.create(
                "application/json".toMediaTypeOrNull(), paramsObject.toString()
            )

            imageVideoServer.service.requestAiPhotoResult(
                appId,
                curTime.toString(),
                context.packageName,
                imageVideoServer.versionCode.toString(),
                imageVideoServer.appKey,
                sign,
                true,
                body
            )
        }.onSuccess { result ->
            Log.d(TAG, "requestAiPhotoResult onResponse : $result,body:${result.body()}")
            val callback = imageVideoServer.callback as AiVideoCallback?
            callback?.onResponse(result)
        }.onFailure { e ->
            Log.d(TAG, "requestAiPhotoResult onFailure : $e")
            val callback = imageVideoServer.callback as AiVideoCallback?
            callback?.onFailure(e)
        }
    }

    /**
     * Polls a task by taskId alone, with no ifTest flag, through queryAiVideoLtxTask.
     */
    suspend fun queryAiVideoLtxTask(
        signSecret: String,
        taskId: String,
        imageVideoServer: Image2VideoServer,
        appId: String,
        context: Context,
    ) {
        runCatching {
            val curTime = System.currentTimeMillis() / 1000
            val sign = CacheUtils.md5(signSecret + curTime)
            val paramsObject = JSONObject()
            try {
                paramsObject.put("taskId", taskId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Log.d(TAG, "queryAiVideoLtxTask paramsObject :$paramsObject")

            val body: RequestBody = RequestBody.create(
                "application/json".toMediaTypeOrNull(), paramsObject.toString()
            )

            imageVideoServer.service.queryAiVideoLtxTask(
                appId,
                curTime.toString(),
                context.packageName,
                imageVideoServer.versionCode.toString(),
                imageVideoServer.appKey,
                sign,
                true,
                body
            )
        }.onSuccess { result ->
            Log.d(TAG, "queryText2VideoTask onResponse : $result,body:${result.body()}")
            val callback = imageVideoServer.callback as AiVideoCallback?
            callback?.onResponse(result)
        }.onFailure { e ->
            Log.d(TAG, "queryText2VideoTask onFailure : $e")
            val callback = imageVideoServer.callback as AiVideoCallback?
            callback?.onFailure(e)
        }
    }
}
