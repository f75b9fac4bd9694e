package com.cydelor.ai.downloader

import com.cydelor.ai.base.BaseModel
import retrofit2.Response

/** What an [UploadServer] hands back to its listener: the upload's answer or its failure. */
interface MediaPreviewAdapter {
    fun onUploadImageResponse(response: Response<BaseModel.UploadImageResponse>?)
    fun onUploadVideoResponse(response: Response<BaseModel.UploadVideoResponse>?)
    fun onFailure(t: Throwable)
}
