/*
 * Sends a set of asynchronous photo and face jobs to a remote service and reports each outcome
 * through a callback. Every public method follows the same path. It launches a coroutine on the
 * base scope, takes the current time in seconds and signs the signing key joined with
 * that timestamp through CacheUtils.md5. It then packs its inputs into a JSON object sent as
 * an application/json body and calls the matching AiApiService method with the user id, timestamp,
 * package name, app version and client info. A throwable from that sequence goes to the matching
 * failure method of the attached AiPhotoCallback, and a returned response goes to the matching
 * response method.
 */
package com.cydelor.ai.photov2

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiApiService
import com.cydelor.ai.base.AiFaceServer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sign.CacheUtils

/**
 * Extends AiFaceServer and hands it the same context and service, so both levels share one service
 * instance.
 */
class AiPhotoServer(private val mContext: Context, private val mService: AiApiService) : AiFaceServer(mContext, mService) {
    /**
     * Builds a body from params plus token, loraId and the image URL array. The fixed keys are
     * written after the params loop, so they win on a clash: params holding "token" to "a" with
     * token "b" sends "token":"b".
     */
    fun createAiPhotoTask(context: Context, userid: String, signkey: String, imageUrls: List<String>, level: Int, loraId:String, params: HashMap<String ,String>,token:String) {
        scope.launch {
            // try is used as an expression: its value is the last expression of the block, the
            // service call's result, so response is bound only when every step before it
            // completed.
            val response = try {
                val timeStart: Long = System.currentTimeMillis()
                // Seconds since the epoch, so 12345678 ms becomes 12345; the same value is signed
                // and sent as a string, so the sign and the timestamp argument always agree.
                val timestamp = System.currentTimeMillis() / 1000

                // The sign input is the key followed by the decimal timestamp, so key "k" with
                // timestamp 12345 gives "k12345".
                val sign = CacheUtils.md5(signkey + timestamp)
                val paramsObject = JSONObject()
                val array = JSONArray()
                // An empty list yields an empty JSON array and the request is still sent.
                for (url in imageUrls) {
                    array.put(url)
                }
                // JSONObject keys are unique, so the unspecified HashMap order only matters when a
                // params key repeats one of the fixed keys, and the later puts settle that.
                if (params.size > 0) {
                    try {
                        for (entry in params.entries) {
                            paramsObject.put(entry.key, entry.value)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                try {
                    paramsObject.put("token", token)
                    paramsObject.put("loraId", loraId)
                    paramsObject.put("imageUrls", array)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AiPhotoServer","requestAiPhoto paramsObject :$paramsObject")
                // OkHttp's create with a media type that names no charset encodes the string as
                // UTF-8.
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                // The header arguments and the true flag are passed the same way by every method
                // here; only the service method and the body differ.
                mService!!.createAiPhotoTask(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                // Catches Throwable, but a CancellationException is rethrown so that only
                // ordinary request errors reach the failure callback.
                if (t is CancellationException) throw t
                Log.d("AiPhotoServer","requestAiPhoto onFailure : $t")
                (callback as AiPhotoCallback?)?.onCreateAiPhotoTaskFailure(t)
                // Leaving the launch block is required here: response has no value on this path,
                // and falling through would also report a success.
                return@launch
            }
            // Reached only when the call returned without throwing; the response is handed to the
            // callback without any check of its content.
            Log.d("AiPhotoServer","requestAiPhoto onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onCreateAiPhotoTaskResponse(response)

        }
    }

    /**
     * Unlike createAiPhotoTask, level goes into the body and the token is sent under deviceToken;
     * there is no free-form map, so the key set is fixed at level, imageUrls, roopImage,
     * deviceToken and gender.
     */
    fun createAiPhotoModel(context: Context, userid: String, signkey: String, imageUrls: List<String>, level: Int, token: String, roopImage:String, gender:String) {
        scope.launch {
            val response = try {
                val timeStart: Long = System.currentTimeMillis()
                val timestamp = System.currentTimeMillis() / 1000
                val sign = CacheUtils.md5(signkey + timestamp)
                val paramsObject = JSONObject()
                val array = JSONArray()
                // All puts share one try, so a JSONException in any of them skips the keys after
                // it while the request still goes out with what was added.
                try {
                    for (url in imageUrls) {
                        array.put(url)
                    }
                    paramsObject.put("level", level)
                    paramsObject.put("imageUrls", array)
                    paramsObject.put("roopImage", roopImage)

                    paramsObject.put("deviceToken", token)
                    paramsObject.put("gender", gender)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AiPhotoServer","requestAiPhoto paramsObject :$paramsObject")
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                mService!!.createAiPhotoModel(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                // Failures here go to onCreateAiPhotoModelFailure, and the launch block is left
                // before the success report.
                Log.d("AiPhotoServer","requestAiPhoto onFailure : $t")
                (callback as AiPhotoCallback?)?.onCreateAiPhotoModelFailure(t)
                return@launch
            }

            Log.d("AiPhotoServer","requestAiPhoto onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onCreateAiPhotoModelResponse(response)
        }
    }

    /**
     * The body holds only the imageUrls array, and the outcome goes to the picture detect
     * callbacks.
     */
    fun createPictureDetectTask(context: Context, userid: String, signkey: String, imageUrls: List<String>, level: Int) {
        scope.launch {
            val response = try {
                val timeStart: Long = System.currentTimeMillis()
                val timestamp = System.currentTimeMillis() / 1000

                val sign = CacheUtils.md5(signkey + timestamp)
                val paramsObject = JSONObject()
                val array = JSONArray()
                for (url in imageUrls) {
                    array.put(url)
                }
                try {
                    paramsObject.put("imageUrls", array)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AiPhotoServer","createPictureDetectTask paramsObject :$paramsObject")
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                mService!!.createPictureDetectTask(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                Log.d("AiPhotoServer","createPictureDetectTask onFailure : $t")
                (callback as AiPhotoCallback?)?.onCreatePictureDetectTaskFailure(t)
                return@launch
            }
            Log.d("AiPhotoServer","createPictureDetectTask onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onCreatePictureDetectTaskResponse(response)
        }
    }

    /**
     * Polls one job by id, sent under the key jobId; each call signs a fresh timestamp, so
     * repeated polling keeps no state between calls.
     */
    fun queryAiPhotoTask(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            val response = try {
                val timestamp = System.currentTimeMillis() / 1000

                val sign = CacheUtils.md5(signKey + timestamp)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("jobId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AiPhotoServer","requestAiPhotoResult paramsObject :$paramsObject")
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                mService!!.requestAiPhotoResult(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                Log.d("AiPhotoServer","requestAiPhotoResult onFailure : $t")
                (callback as AiPhotoCallback?)?.onQueryAiPhotoTaskFailure(t)
                return@launch
            }
            Log.d("AiPhotoServer","requestAiPhotoResult onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onQueryAiPhotoTaskResponse(response)
        }
    }

    /**
     * The id argument is named jobId but is written to the body under the key loraId.
     */
    fun queryAiPhotoModels(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            val response = try {
                val timestamp = System.currentTimeMillis() / 1000

                val sign = CacheUtils.md5(signKey + timestamp)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("loraId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AiPhotoServer","requestAiPhotoResult paramsObject :$paramsObject")
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                mService!!.queryAiPhotoModels(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                Log.d("AiPhotoServer","requestAiPhotoResult onFailure : $t")
                (callback as AiPhotoCallback?)?.onQueryAiPhotoModelsFailure(t)
                return@launch
            }
            Log.d("AiPhotoServer","requestAiPhotoResult onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onQueryAiPhotoModelsResponse(response)
        }
    }


    /**
     * The id goes out under taskId, the same key queryFaceKeyTask uses, while queryAiPhotoTask
     * uses jobId.
     */
    fun queryPictureDetectTask(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            val response = try {
                val timestamp = System.currentTimeMillis() / 1000

                val sign = CacheUtils.md5(signKey + timestamp)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("taskId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AiPhotoServer","queryPictureDetectTask paramsObject :$paramsObject")
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                mService!!.queryPictureDetectTask(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                Log.d("AiPhotoServer","queryPictureDetectTask onFailure : $t")
                (callback as AiPhotoCallback?)?.onQueryPictureDetectTaskFailure(t)
                return@launch
            }
            Log.d("AiPhotoServer","queryPictureDetectTask onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onQueryPictureDetectTaskResponse(response)
        }
    }

    /**
     * Sends the image URL array under imageUrls and routes the result to onGetFaceInfoFailure or
     * onGetFaceInfoResponse.
     */
    fun getFaceInfo(context: Context, userid: String, imageUrls: List<String>, signKey: String) {
        scope.launch {
            val response = try {
                val timestamp = System.currentTimeMillis() / 1000
                val sign = CacheUtils.md5(signKey + timestamp)
                val paramsObject = JSONObject()
                val array = JSONArray()
                try {
                    for (url in imageUrls) {
                        array.put(url)
                    }
                    paramsObject.put("imageUrls", array)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AiPhotoServer","getFaceInfo paramsObject :$paramsObject")
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                mService!!.getFaceInfo(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                Log.d("AiPhotoServer","requestAiPhotoResult onFailure : $t")
                (callback as AiPhotoCallback?)?.onGetFaceInfoFailure(t)
                return@launch
            }
            Log.d("AiPhotoServer","requestAiPhotoResult onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onGetFaceInfoResponse(response)
        }
    }

    /**
     * params may be null or empty, in which case the body holds only the images array; the array
     * key here is images, not imageUrls.
     */
    fun requestFaceKeyTask(context: Context, userid: String, signkey: String, imageUrls: List<String>,
                           params: HashMap<String ,String> ?) {
        scope.launch {
            val response = try {
                val timeStart: Long = System.currentTimeMillis()
                val timestamp = System.currentTimeMillis() / 1000

                val sign = CacheUtils.md5(signkey + timestamp)
                val paramsObject = JSONObject()
                val array = JSONArray()
                try {
                for (url in imageUrls) {
                        array.put(url)
                    }
                    // images is written before the params loop, so a params entry named images
                    // replaces the URL array, the reverse of the ordering in createAiPhotoTask.
                    paramsObject.put("images", array)
                    if(params != null && params.size > 0){
                        try {
                            for (entry in params.entries) {
                                paramsObject.put(entry.key,entry.value)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }catch (e: JSONException){
                    e.printStackTrace()
                }

                Log.d("AiPhotoServer","requestFaceKeyTask paramsObject :$paramsObject")
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                mService!!.requestFaceKeyTask(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                Log.d("AiPhotoServer","requestFaceKeyTask onFailure : $t")
                (callback as AiPhotoCallback?)?.onRequestFaceKeyTaskFailure(t)
                return@launch
            }
            Log.d("AiPhotoServer","requestFaceKeyTask onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onRequestFaceKeyTaskResponse(response)
        }
    }

    /**
     * Polls a face key task by id, sent under taskId, and reports through the face key query
     * callbacks.
     */
    fun queryFaceKeyTask(context: Context, userid: String, jobId: String, signKey: String) {
        scope.launch {
            val response = try {
                val timestamp = System.currentTimeMillis() / 1000

                val sign = CacheUtils.md5(signKey + timestamp)
                val paramsObject = JSONObject()
                try {
                    paramsObject.put("taskId", jobId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Log.d("AiPhotoServer","requestFaceKeyResult paramsObject :$paramsObject")
                val requestBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
                mService!!.requestFaceKeyResult(
                    userid, timestamp.toString(), context.packageName, versionCode.toString(),
                    appKey, sign, true, requestBody)
            } catch (t: Throwable) {
                Log.d("AiPhotoServer","requestFaceKeyResult onFailure : $t")
                (callback as AiPhotoCallback?)?.onQueryFaceKeyTaskFailure(t)
                return@launch
            }
            Log.d("AiPhotoServer","requestFaceKeyResult onResponse : $response,body:${response.body()}")
            (callback as AiPhotoCallback?)?.onQueryFaceKeyTaskResponse(response)
        }
    }

    /**
     * Stores the callback in the base. Every method casts callback to
     * AiPhotoCallback, so a callback of another type attached through the base class makes that
     * cast throw ClassCastException, while a null callback makes the safe call skip the report.
     */
    fun setCallback(callback: AiPhotoCallback) {
        super.setCallback(callback)
    }
    companion object{
        private var screenWith = 0
    }
}
