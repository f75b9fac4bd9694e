/*
 * Runs one face-info request for a set of local images: submit() validates the paths, then on an
 * IO coroutine compresses each image (reusing a 12-hour compression cache), swaps in cached
 * uploaded URLs, uploads whatever lacks a fresh URL and finally asks the service for face info.
 * The service answers through the AiPhotoCallback methods on this object, which submit() registers
 * and start3() unregisters. srcImagesPath, compressedImages and uploadResults are kept
 * index-aligned, one entry per image. configure() has to run before submit() because mService is
 * lateinit and would throw if read first. Every failure goes through reportError, which either
 * schedules a retry or notifies the listener and calls start3().
 */
package com.cydelor.ai.photov2

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.image2video.PictureDetectResponse
import com.cydelor.ai.photo.CreateModelResult
import com.cydelor.ai.photo.CreateModelResultList
import com.cydelor.ai.photo.FaceKeyResultBean
import com.cydelor.ai.photo.FaceKeyTaskBean
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils

class FaceInfoTaskV2(mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {
    private val mContext: Context = mContext
    companion object {
        private const val MODULE = "CheckPhotoTask"
        /**
         * 12 * 60 * 60 * 1000 = 43,200,000 ms, so cached compressed files and uploaded URLs are
         * reused for up to 12 hours after they were stored.
         */
        private const val EXPIRE_TIME = (12 * 60 * 60 * 1000).toLong()

        /**
         * Added to an error code to build the "reason" value in reportError, so 31802 becomes
         * 3031802.
         */
        private const val ERR_CODE_OFFSET = 3_000_000
        private const val MSG_POLL = 101
        private const val MSG_CHECK = 100
    }

    private lateinit var mService: AiPhotoServer
    private var maxProgress = 90
    private var lastProgress = 0

    /**
     * 10 * 60 * 1000 = 600,000 ms, the limit checked against startTimeMs each time MSG_POLL is
     * handled.
     */
    private val timeoutMs = 10 * 60 * 1000L
    private var startTimeMs = 0L
    private var progressDurationMs = 0L

    /**
     * Called with the current maxCount right after each stage change, so it sees every stage
     * change made in this class, including those made from the IO coroutine.
     */
    var callback: ((Int, FaceInfoTaskV2) -> Unit)? = null
    private val srcImagesPath = ArrayList<String>()
    private val compressedImages = java.util.concurrent.CopyOnWriteArrayList<File>()
    private var retryTimes = 0

    private var paused = false
    private var pendingPollTask: Runnable? = null
    private var pendingProgressTask: Runnable? = null

    override val taskType: Int get() = 7

    /**
     * Stores the service and request settings in inherited fields; cacheKey here is the user id
     * and is later sent with both the upload and the face-info request.
     */
    fun configure(
        service: AiPhotoServer,
        templateId: String?,
        params: HashMap<String, String>,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String
    ) {
        this.mService = service
        this.headers = params
        this.taskId = templateId
        this.cacheKey = userid
        this.userLevel = userLevel

        // 面部处理显示的进度到此结束
        this.maxProgress = 95
        this.signature = signKey
        this.userToken = token
    }

    /**
     * Starts the pipeline; everything after argument checking happens asynchronously on
     * Dispatchers.IO, so listener callbacks from here arrive on a background thread.
     */
    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // 如果未重置
        if (this.maxCount > 0) return

        val paths = aiFaceRequestParam.images
        // A null or empty list fails with 31802, and any missing file fails with 31500, before any
        // state is touched.
        if (paths.isNullOrEmpty()) {
            reportError(31802, "invalid parameter")
            return
        }
        for (path in paths) {
            if (!File(path).exists()) {
                reportError(31500, "invalid parameter")
                return
            }
        }

        this.isRunning = false
        startTimeMs = System.currentTimeMillis()
        srcImagesPath.clear()
        srcImagesPath.addAll(paths)
        // The callback is registered before any request is sent so that upload and face-info
        // responses reach this object.
        mService.setCallback(this)
        compressedImages.clear()
        CoroutineScope(Dispatchers.IO).launch {
            // 先以原图填充待压缩列表
            for (i in 0 until srcImagesPath.size) {
                compressedImages.add(File(srcImagesPath[i]))
            }
            // Checked again here and after the loop: a maxCount of 8 is the same value start3()
            // tests, so work is abandoned if the task was stopped meanwhile.
            maxCount = 1
            callback?.invoke(maxCount, this@FaceInfoTaskV2)
            mTaskListener?.onStart()
            if (maxCount == 8) return@launch
            try {
            for (i in compressedImages.indices) {
                if (!FileUtils.exists(compressedImages[i])) {
                    reportError(31600, "file does not exist!")
                    return@launch
                }
                // The compression cache is keyed by getStringMd5 of the source path, not of the
                // file contents.
                val data = CacheUtils.getCache(
                    mContext,
                    sign.CacheUtils.getStringMd5(srcImagesPath[i]),
                    BaseModel.CacheCompressData::class.java
                )
                if (data != null) {
                    Logger.debug(
                        MODULE, " compress has cache:"
                                + data.path + ",md5:" + sign.CacheUtils.getStringMd5(
                            srcImagesPath[i]
                        )
                    )
                    if (File(data.path).exists()) {
                        Logger.debug(MODULE, " compress file is exists：" + data.path)
                    } else {
                        Logger.debug(MODULE, " compress file not found：" + data.path)
                    }
                } else {
                    Logger.debug(
                        MODULE, " compress no cache:" + ",md5:" + sign.CacheUtils.getStringMd5(
                            srcImagesPath[i]
                        )
                    )
                }
                // A cached copy is reused only if it is younger than EXPIRE_TIME, has a non-empty
                // path, the file still exists and the source was not modified after it was made;
                // otherwise the entry is deleted below and the image recompressed.
                if (data != null
                    && System.currentTimeMillis() - data.t < EXPIRE_TIME
                    && !TextUtils.isEmpty(data.path)
                    && File(srcImagesPath[i]).lastModified() <= data.t
                ) {
                    if (File(data.path).exists()) {
                        Logger.debug(MODULE, "find compress image")
                        compressedImages[i] = File(data.path)
                        continue
                    }
                }
                if (data != null) {
                    Logger.debug(MODULE, "expire,delete compress file")
                    CacheUtils.removeCache(mContext, sign.CacheUtils.getStringMd5(srcImagesPath[i]))
                }
                // Compresses to the requested width, height and maxSize as JPEG, then records the
                // new path with the current time so later submits can reuse it.
                val compressedImage = Compressor.compress(mContext, compressedImages[i]) {
                    addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                    addFormat(Bitmap.CompressFormat.JPEG)
                    addSize(aiFaceRequestParam.fileSize)
                }
                compressedImages[i] = compressedImage
                CacheUtils.putCache(
                    mContext,
                    sign.CacheUtils.getStringMd5(srcImagesPath[i]),
                    BaseModel.CacheCompressData(
                        compressedImage.absolutePath,
                        sign.CacheUtils.getStringMd5(srcImagesPath[i]),
                        System.currentTimeMillis()
                    )
                )
                Logger.debug(
                    MODULE, " compress add image path:"
                            + compressedImage.absolutePath + ",md5:"
                            + sign.CacheUtils.getStringMd5(
                        srcImagesPath[i]
                    )
                )
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }
            if (maxCount == 8) return@launch

            // The listener may return a list aligned with compressedImages; each non-empty entry
            // naming an existing file replaces the image at the same index, and null or missing
            // entries leave it unchanged.
            val result = mTaskListener?.onCompressedPaths(compressedImages.map { it.absolutePath }.toMutableList())
            if (result != null) {
                for (index in result.indices) {
                    val url = result[index]
                    if (!url.isNullOrEmpty()) {
                        val f = File(url)
                        if (f.exists()) {
                            compressedImages[index] = f
                        }
                    }
                }
            }

            val failedJobs = ArrayList<Pair<String, String>>()
            for (tmpFile in compressedImages) {
                // Each compressed file gets its own "_fusion" key; the local cacheKey only shadows
                // the class field inside this loop.
                val cacheKey = sign.CacheUtils.getFileMd5(tmpFile) + "_fusion"
                val urlKey = CacheUtils.getCache(
                    mContext, cacheKey, BaseModel.CacheData::class.java
                )
                // A stored URL younger than 12 hours is used as is; a stale one is deleted and the
                // file is queued for upload with an empty URL placeholder at the same position.
                if (urlKey != null
                    && System.currentTimeMillis() - urlKey.t < EXPIRE_TIME
                    && !TextUtils.isEmpty(urlKey.url)
                ) {
                    uploadResults.add(Triple(cacheKey, urlKey.url, true))
                    continue
                } else if (urlKey != null) {
                    CacheUtils.removeCache(mContext, cacheKey)
                }
                failedJobs.add(Pair(cacheKey, tmpFile.absolutePath))
                uploadResults.add(Triple(cacheKey, "", true))
            }
            if (failedJobs.size > 0) {
                val bodyList = mutableListOf<MultipartBody.Part>()
                for (triple in failedJobs) {
                    try {
                        // A file whose part cannot be built is skipped; only when every queued
                        // file is skipped does the task fail with 31700.
                        val multiPartFile = sign.CacheUtils.createFilePart(triple.second, "files", triple.first)
                        bodyList.add(multiPartFile)
                    } catch (npe: NullPointerException) {
                        val slot = uploadResults.indexOfFirst { it.first == triple.first && it.second.isEmpty() && it.third }
                        if (slot >= 0) uploadResults[slot] = Triple(triple.first, "", false)
                        continue
                    }
                }
                if (bodyList.isEmpty()) {
                    Log.e(MODULE, "CheckPhotoTask::Error! fun->requestFaceInfo params error, finish")
                    reportError(31700, "internal error!")
                    return@launch
                }
                // 有未缓存的图片，先上传
                maxCount = 2
                callback?.invoke(maxCount, this@FaceInfoTaskV2)
                mTaskListener?.let { it.onFilePaths(srcImagesPath, compressedImages.map { x -> x.absolutePath }.toMutableList()) }
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                // Here cacheKey is the class field set in configure(), since the loop-local shadow
                // is out of scope; the response arrives in onUploadResponse.
                mService.uploadImages(mContext, cacheKey, signature.orEmpty(), bodyList)
            } else {
                // 全部命中缓存，直接请求人脸信息
                maxCount = 3
                callback?.invoke(maxCount, this@FaceInfoTaskV2)
                mTaskListener?.let { it.onPathGroups(srcImagesPath, compressedImages.map { x -> x.absolutePath }.toMutableList(), uploadResults.map { it.second }.toMutableList()) }
                // Every image already had a fresh URL, so the upload step is skipped and the
                // face-info request is sent with the URLs in image order.
                mService.getFaceInfo(mContext, cacheKey, uploadResults.map { it.second }, signature.orEmpty())
            }
        }
    }

    // 上传结果
    override fun onUploadResponse(retrofitResponse: Response<BaseModel.UploadImageResponse>?) {
        val response: BaseModel.UploadImageResponse? = retrofitResponse?.body()
        if (response != null) {
            if (response.c == 200 && !response.d.isNullOrEmpty()) {
                // 更新facekey到缓存
                for (url in response.d) {
                    for (index in uploadResults.indices) {
                        if (TextUtils.isEmpty(uploadResults[index].second) && uploadResults[index].third) {
                            uploadResults[index] = Triple(uploadResults[index].first, url, true)
                            val cacheKey = uploadResults[index].first
                            // Each new URL is cached under its slot key, so the next submit of the
                            // same file within 12 hours skips the upload.
                            CacheUtils.putCache(mContext, cacheKey, BaseModel.CacheData(url, cacheKey, System.currentTimeMillis()))
                            break
                        }
                    }
                }
                maxCount = 3
                callback?.invoke(maxCount, this@FaceInfoTaskV2)
                mTaskListener?.let { it.onPathGroups(srcImagesPath, compressedImages.map { x -> x.absolutePath }.toMutableList(), uploadResults.map { it.second }.toMutableList()) }
                mService.getFaceInfo(mContext, cacheKey, uploadResults.map { it.second }, signature.orEmpty())
            } else {
                val cause: String
                if (response.d == null) {
                    cause = "code=" + response.c + ", body.d(url)=null, msg=" + response.m
                } else {
                    cause = "code=" + response.c + ", msg=" + response.m
                }
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
                Log.e(MODULE, "CheckPhotoTask::Error! fun->uploadFaceImageSuccess, cause= $cause")
                // Server-side failures add 120000 to the body code, for example c=500 gives
                // 120500.
                reportError(response.c + 120000, cause)
            }
        } else {
            // Transport failures add 110000 to the HTTP status, for example a 404 with no body
            // gives 110404; a null response keeps code 0, giving 110000.
            var code = 0
            val cause: String
            if (retrofitResponse == null) {
                cause = "response=null"
            } else if (retrofitResponse.body() == null) {
                code = retrofitResponse.code()
                cause = "body=null, code=" + retrofitResponse.code() + ", msg=" + retrofitResponse.message()
            } else {
                code = retrofitResponse.code()
                cause = "code=" + retrofitResponse.code() + ", msg=" + retrofitResponse.message()
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
            Log.e(MODULE, "CheckPhotoTask::Error! fun->uploadFaceImageSuccess, case=$cause")
            reportError(code + 110000, cause)
        }
    }

    override fun startByJobId(jobId: String, progress: Float) {
    }

    /**
     * Clears every pending handler message; the stage moves to 7 only while maxCount is below 7,
     * so a task already at 7 or 8 never moves backwards.
     */
    override fun reset() {
        // 停止消息，通知loading
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            callback?.invoke(maxCount, this)
        }
    }

    /**
     * Stopping twice is a no-op because the first call leaves maxCount at the value 8 tested here.
     */
    override fun start3() {
        if (maxCount == 8) return
        // 停止任务
        mainHandler.removeCallbacksAndMessages(null)
        pendingPollTask = null
        pendingProgressTask = null

        // Detaching the callback and the state listener means responses that arrive after stopping
        // are not delivered to this task.
        this.mService.setCallback(null)
        assignStateListener(null)

        // 通知loading
        maxCount = 8
        callback?.invoke(maxCount, this)

        // Clearing these lists keeps the index alignment intact for the next submit.
        uploadResults.clear()
        compressedImages.clear()

        startTimeMs = 0L

        retryTimes = 0
        lastProgress = 0
    }

    override fun onCreatePictureDetectTaskResponse(response: Response<Image2VideoResponse>?) {
    }

    override fun onQueryPictureDetectTaskResponse(response: Response<PictureDetectResponse>?) {
    }

    override fun onQueryPictureDetectTaskFailure(e: Throwable?) {
    }

    override fun onGetFaceInfoResponse(retrofitResponse: Response<PictureDetectResponse>?) {
        var isOK = false
        // Only a non-null body with c == 200 counts as success; any other outcome becomes error
        // 5000, which goes through the retry path in reportError.
        if (retrofitResponse != null && retrofitResponse.body() != null && retrofitResponse.body()?.c == 200) {
            isOK = true
        }
        if (isOK) {
            mTaskListener?.onKeyValue("faceInfo", retrofitResponse!!.body()!!.d.toString())
        } else {
            val msg = retrofitResponse?.body()?.m ?: ""
            reportError(5000, msg)
            return
        }

    }

    override fun onGetFaceInfoFailure(e: Throwable?) {
        // A null throwable or a null message is reported as "Unknown", again under the retryable
        // code 5000.
        val message: String = if (e?.message != null) e.message!! else "Unknown"
        Log.e(MODULE, "CheckPhotoTask::getFaceInfoFailure, cause=$message")
        reportError(5000, message)
    }

    override fun onMessage(msg: Message) {
        when (msg.what) {
            MSG_CHECK -> {
                // While paused, the tick is stored instead of run; only the most recent one is
                // kept, because each new message overwrites the field.
                if (paused) {
                    pendingProgressTask = Runnable { advanceProgress() }
                } else {
                    advanceProgress()
                }
            }

            // 轮询
            MSG_POLL -> {

                // The timeout check happens before the pause check, so a paused task still times
                // out. reset() clears pending messages before reportError reports 32900 and stops
                // the task.
                if (System.currentTimeMillis() - startTimeMs > timeoutMs) {
                    reset()
                    reportError(32900, "timeout")
                    return
                }

                if (paused) {
                    pendingPollTask = Runnable { onPoll() }
                } else {
                    onPoll()
                }
            }
        }
    }

    private fun onPoll() {
    }

    override fun onCreateAiPhotoModelResponse(response: Response<CreateModelResult>?) {
    }

    override fun onQueryAiPhotoModelsResponse(response: Response<CreateModelResultList>?) {
    }

    override fun onCreateAiPhotoModelFailure(e: Throwable?) {
    }

    override fun onCreateAiPhotoTaskFailure(e: Throwable?) {
    }

    override fun onUploadFailure(e: Throwable?) {
        Log.e(MODULE, "CheckPhotoTask::Error! fun->uploadFaceImageFailure, throwable = $e")
        val err = handleNetworkError(110000, e)
        mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", err.message)
        reportError(err.code, err.message)
    }

    override fun onRequestFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?) {
    }

    override fun onQueryFaceKeyTaskFailure(e: Throwable?) {
    }

    /**
     * The code and message come from handleNetworkError with base 100000. Since that code is not
     * 5000, the task reports the error and stops without retrying.
     */
    override fun onCreatePictureDetectTaskFailure(e: Throwable?) {
        Log.e(MODULE, "CheckPhotoTask::Error! fun->requestFaceInfoFailure, throwable = $e")
        val err = handleNetworkError(100000, e)
        reportError(err.code, err.message)
    }

    override fun onCreateAiPhotoTaskResponse(response: Response<Image2VideoResponse>?) {
    }

    override fun onQueryFaceKeyTaskResponse(response: Response<FaceKeyResultBean>?) {
    }

    override fun onQueryAiPhotoTaskResponse(response: Response<Image2VideoResponse>?) {
    }

    override fun onQueryAiPhotoTaskFailure(e: Throwable?) {
    }

    override fun onRequestFaceKeyTaskFailure(e: Throwable?) {
    }

    override fun onQueryAiPhotoModelsFailure(e: Throwable?) {
    }

    /**
     * Each tick adds 0.2 to progress, so reaching 95 from 0 takes 475 ticks. The interval is
     * progressDurationMs / maxProgress / 5 using integer division: with 47,500 ms that is 47,500 /
     * 95 / 5 = 100 ms, and 475 ticks × 100 ms spans the whole duration.
     */
    private fun advanceProgress() {
        this@FaceInfoTaskV2.currentProgress = this@FaceInfoTaskV2.currentProgress + 0.2f

        mTaskListener?.onProgressUpdate(this@FaceInfoTaskV2.currentProgress)

        if (this@FaceInfoTaskV2.currentProgress < this@FaceInfoTaskV2.maxProgress) {
            val interval = progressDurationMs / this@FaceInfoTaskV2.maxProgress / 5
            mainHandler.sendEmptyMessageDelayed(MSG_CHECK, interval)
        }
    }

    /**
     * One (cache key, URL, flag) entry per compressed image, in the same order; an empty URL marks
     * a file still waiting for upload. Only start3() clears it.
     */
    private val uploadResults = mutableListOf<Triple<String, String, Boolean>>()
    private fun reportError(errorCode: Int, cause: String) {
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params["reason"] = (errorCode + ERR_CODE_OFFSET).toString()
        params["errorMsg"] = "$cause"
        // Code 5000 is retried while retryCount is below 2 and the network is reachable: the first
        // two failures each post MSG_POLL after 1000 ms and raise retryCount to 1 and then 2, and
        // the third failure is reported.
        if(errorCode == 5000){
            if(retryCount < 2 && isEnabled) {
                // 重试
                mainHandler.removeMessages(MSG_POLL)
                mainHandler.sendEmptyMessageDelayed(MSG_POLL, 1000)
                retryCount++
            } else {
                mainHandler.removeMessages(MSG_CHECK)
                mainHandler.removeMessages(MSG_POLL)
                // Pending progress and poll messages are removed before the listener hears onError
                // with the raw code, not the offset one, and start3() then tears the task down.
                mTaskListener?.onTaskFailed(errorCode, cause)
                start3()
            }
        } else {
            mainHandler.removeMessages(MSG_CHECK)
            mainHandler.removeMessages(MSG_POLL)
            // 通知异常
            mTaskListener?.onTaskFailed(errorCode, cause)
            start3()
        }
    }
}
