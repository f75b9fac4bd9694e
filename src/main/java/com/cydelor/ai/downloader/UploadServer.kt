/*
 * Both public calls go through one private suspend upload that builds the signed request;
 * requestAigc hands the listener the raw image answer, while uploadFile repacks its first URL as a
 * one-file answer. Calls start at once and never wait on each other.
 */
package com.cydelor.ai.downloader

import android.content.Context
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.base.ImageUploadApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils

/**
 * Sends an [UploaderTask]'s files through [ImageUploadApi] with the signing headers (sign =
 * MD5(key + Unix seconds)) and hands the answer to [listener] on the main thread.
 */
class UploadServer(private val context: Context, private val service: ImageUploadApi) {

    /**
     * Read only when a call finishes, so a listener set after the call still hears it; while null,
     * answers are dropped.
     */
    var listener: MediaPreviewAdapter? = null
    /**
     * Main dispatcher puts every listener call on the main thread; SupervisorJob keeps one failed
     * upload from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private suspend fun upload(context: Context, userid: String, signKey: String, parts: List<MultipartBody.Part>): Response<BaseModel.UploadImageResponse> {
        // The same seconds value goes into the header and the signature, so both must come from
        // this one read.
        val timestamp = System.currentTimeMillis() / 1000
        // A failed package lookup sends version 0 rather than failing the upload.
        val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode }.getOrDefault(0L)
        return service.prepareCefModelUpload(context.packageName, version.toString(), "android",
            CacheUtils.md5(signKey + timestamp), "$timestamp", userid, true, parts)
    }

    fun requestAigc(context: Context, userid: String, signKey: String, parts: List<MultipartBody.Part>) {
        scope.launch {
            runCatching { upload(context, userid, signKey, parts) }
                .onSuccess { listener?.onUploadImageResponse(it) }
                .onFailure { listener?.onFailure(it) }
        }
    }

    /** One file; the answer carries its one URL. */
    fun uploadFile(context: Context, userid: String, signKey: String, part: MultipartBody.Part) {
        scope.launch {
            runCatching { upload(context, userid, signKey, listOf(part)) }
                .onSuccess { r ->
                    val body = r.body()?.let { BaseModel.UploadVideoResponse(it.c, it.m, it.d.firstOrNull().orEmpty()) }
                    // The rebuilt answer is a plain success, so the original HTTP status is not
                    // passed on.
                    listener?.onUploadVideoResponse(if (body != null) Response.success(body) else null)
                }
                .onFailure { listener?.onFailure(it) }
        }
    }
}
