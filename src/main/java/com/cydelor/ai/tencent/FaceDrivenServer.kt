/*
 * Wraps four asynchronous FaceDrivenApi calls (image upload, face-driven request, result query and
 * cancel), each sending the app's package name and the constant 1 before its own arguments. Every
 * outcome is logged under one tag and then passed to the single shared callback, so one listener
 * receives the results of all four calls. With no callback set, outcomes are only logged.
 */
package com.cydelor.ai.tencent

import android.content.Context
import android.util.Log
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FaceDrivenServer(private val service: FaceDrivenApi) {

    /**
     * Read when each reply arrives, not when the call is made, so replacing or clearing it between
     * enqueue and completion changes who receives that outcome.
     */
    private var callback: FaceDrivenCallback? = null

    fun setCallback(callback: FaceDrivenCallback?) {
        this.callback = callback
    }

    fun uploadFaceImage(context: Context, file: MultipartBody.Part, fileMd5: String) {
        // Enqueue returns at once. Retrofit calls onResponse for any HTTP reply, error statuses
        // included, so the callback must check the Response itself; onFailure covers network or
        // conversion errors only.
        service.uploadFaceImage(context.packageName, 1, file, fileMd5).enqueue(object : Callback<UploadImageResponse> {
            override fun onResponse(call: Call<UploadImageResponse>, response: Response<UploadImageResponse>) {
                Log.d("TencentFaceDrivenServer", "uploadFaceImage onResponse : $response")
                callback?.onUploadFaceImageResponse(response)
            }

            override fun onFailure(call: Call<UploadImageResponse>, t: Throwable) {
                Log.d("TencentFaceDrivenServer", "uploadFaceImage onFailure : $t")
                callback?.onUploadFaceImageFailure(t)
            }

        })
    }

    /**
     * The index and flag values are passed through unchanged after imgUrl, and the method returns
     * before the server answers.
     */
    fun requestFaceDriven(context: Context, projectId: String, modelId: String, templateId: String, imgUrl: String, index: Int, flag: Boolean) {
        service.requestFaceDriven(context.packageName, 1, projectId, modelId, templateId, imgUrl, index, flag).enqueue(object : Callback<FaceDrivenResponse> {
            override fun onFailure(call: Call<FaceDrivenResponse>, t: Throwable) {
                Log.d("TencentFaceDrivenServer", "requestFaceDriven onFailure : $t")
                callback?.onRequestFaceDrivenFailure(t)
            }

            override fun onResponse(call: Call<FaceDrivenResponse>, response: Response<FaceDrivenResponse>) {
                Log.d("TencentFaceDrivenServer", "requestFaceDriven onResponse : $response")
                callback?.onRequestFaceDrivenResponse(response)
            }
        })
    }

    /**
     * Each call sends exactly one request for the given jobId; nothing here retries or repeats it.
     */
    fun requestFaceDrivenResult(context: Context, jobId: String) {
        service.requestFaceDrivenResult(context.packageName, 1, jobId).enqueue(object : Callback<FaceDrivenResult> {
            override fun onResponse(call: Call<FaceDrivenResult>, response: Response<FaceDrivenResult>) {
                Log.d("TencentFaceDrivenServer", "requestFaceDrivenResult onResponse : $response")
                callback?.onRequestFaceDrivenResultResponse(response)
            }

            override fun onFailure(call: Call<FaceDrivenResult>, t: Throwable) {
                Log.d("TencentFaceDrivenServer", "requestFaceDrivenResult onFailure : $t")
                callback?.onRequestFaceDrivenResultFailure(t)
            }
        })
    }

    fun cancelFaceDriven(context: Context, jobId: String, projectId: String, modelId: String) {
        service.cancelFaceDriven(context.packageName, 1, jobId, modelId, projectId).enqueue(object : Callback<CancelResponse> {
            override fun onResponse(call: Call<CancelResponse>, response: Response<CancelResponse>) {
                Log.d("TencentFaceDrivenServer", "cancelFaceDriven onResponse : $response")
                callback?.onCancelFaceDrivenResponse(response)
            }

            override fun onFailure(call: Call<CancelResponse>, t: Throwable) {
                Log.d("TencentFaceDrivenServer", "cancelFaceDriven onFailure : $t")
                callback?.onCancelFaceDrivenFailure(t)
            }

        })
    }
}
