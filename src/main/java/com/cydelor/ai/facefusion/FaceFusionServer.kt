package com.cydelor.ai.facefusion

import android.content.Context
import android.util.Log
import com.cydelor.ai.tencent.FaceDrivenApi
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The face fusion calls of the face driven service (FaceFusionTask's and
 * TencentPhotoFaceSwapTask's): each enqueues one request with the app's package and the platform
 * (1) and hands the answer, or what was thrown, to the callback set at that moment.
 */
class FaceFusionServer(private val service: FaceDrivenApi) {

    private var callback: FaceFusionCallback? = null

    fun setCallback(callback: FaceFusionCallback?) {
        this.callback = callback
    }

    fun uploadImages(context: Context, parts: List<MultipartBody.Part>) {
        service.uploadImages(context.packageName, 1, parts).enqueue(answer("uploadImages",
            { callback?.onUploadResponse(it) }, { callback?.onUploadFailure(it) }))
    }

    /** Creates the fusion job of [urls] on the template; its answer holds the job id and wait. */
    fun enqueue(context: Context, projectId: String, modelId: String, templateId: String?, urls: List<String>, level: Int) {
        val body = json(mapOf("projectId" to projectId, "modelId" to modelId, "templateId" to templateId,
            "imageUrls" to urls, "level" to level))
        service.requestFaceFusion(context.packageName, 1, body).enqueue(answer("enqueue",
            { callback?.onFaceFusionResponse(it) }, { callback?.onFaceFusionFailure(it) }))
    }

    /** Swaps the [faces] onto the photo template; the answer holds the result's URL. */
    fun requestFaceFusion(context: Context, projectId: String, modelId: String, faces: List<FaceData>, level: Int) {
        val body = json(mapOf("projectId" to projectId, "modelId" to modelId, "faces" to faces, "level" to level))
        service.requestFaceSwap(context.packageName, 1, body).enqueue(answer("requestFaceFusion",
            { callback?.onFaceSwapResponse(it) }, { callback?.onFaceSwapFailure(it) }))
    }

    fun queryJob(context: Context, jobId: String) {
        service.requestFaceFusionResult(context.packageName, 1, jobId).enqueue(answer("queryJob",
            { callback?.onFaceFusionResultResponse(it) }, { callback?.onFaceFusionResultFailure(it) }))
    }

    fun cancel(context: Context, jobId: String, projectId: String, modelId: String) {
        service.cancelFaceFusion(context.packageName, 1, jobId, modelId, projectId).enqueue(answer("cancel",
            { callback?.onCancelResponse(it) }, { callback?.onCancelFailure(it) }))
    }

    private fun json(fields: Map<String, Any?>) = Gson().toJson(fields).toRequestBody("application/json".toMediaTypeOrNull())

    private fun <T> answer(name: String, onAnswer: (Response<T>) -> Unit, onFailure: (Throwable) -> Unit) =
        object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                Log.d("FaceFusionServer", "$name onResponse : $response")
                onAnswer(response)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                Log.d("FaceFusionServer", "$name onFailure : $t")
                onFailure(t)
            }
        }
}
