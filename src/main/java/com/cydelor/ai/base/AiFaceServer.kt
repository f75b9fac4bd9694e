package com.cydelor.ai.base

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils

/**
 * Base of the AI *Server classes: the scope their calls run in (answers come back on the main
 * thread), the task that takes the answers ([callback]), the app's version and key for the
 * signing headers, and the image upload that every task does first.
 */
open class AiFaceServer(private val context: Context, val service: AiApiService) {

    /** A task that uploads images takes the upload's answer. */
    interface UploadCallback {
        fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?)
        fun onUploadFailure(throwable: Throwable?)
    }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var callback: Any? = null
        private set

    val versionCode: Long = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    }.getOrDefault(0L)

    val appKey: String = context.packageName

    fun setCallback(callback: Any?) {
        this.callback = callback
    }

    /** Uploads [parts]; signed with MD5([signKey] + seconds). */
    fun uploadImages(context: Context, userId: String, signKey: String, parts: List<MultipartBody.Part>): Job {
        return scope.launch {
            runCatching {
                val timestamp = System.currentTimeMillis() / 1000
                val sign = CacheUtils.md5(signKey + timestamp)
                service.uploadImages(userId, "$timestamp", context.packageName, versionCode.toString(), appKey, sign, true, parts)
            }.onSuccess {
                (callback as? UploadCallback)?.onUploadResponse(it)
            }.onFailure {
                Log.d("AiFaceServer", "uploadImages onFailure : $it")
                (callback as? UploadCallback)?.onUploadFailure(it)
            }
        }
    }
}
