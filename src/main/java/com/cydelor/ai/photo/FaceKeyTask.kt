/*
 * Runs a face-key job against a remote service. It checks and compresses the input images, reuses
 * cached compressions and uploaded URLs, uploads the rest, starts a job, and then polls for the
 * result while animating a progress value. Control moves through the AiPhotoCallback methods, with
 * this task registered as the service's listener in start, and through two handler messages: 100
 * for progress ticks and 101 for polls. maxCount serves as the stage marker, and every change is
 * reported through callback. configure must run before start, and every failure goes through
 * handleError, which either retries a poll or reports and stops.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel.CacheCompressData
import com.cydelor.ai.base.BaseModel.CacheData
import com.cydelor.ai.base.BaseModel.UploadImageResponse
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils
import state.StatusCodes
import java.io.File

/**
 * Most of the run's state lives in inherited fields such as mode, isEnabled, requestId, cacheKey,
 * content, headers, progress, listener, mainHandler, srcImagesPath and compressedImages. This
 * class adds the timing, the progress limit and the per-image upload results.
 */
class FaceKeyTask(private val mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {
    /**
     * Only configure sets this, and start and every later service call read it, so calling start
     * before configure throws UninitializedPropertyAccessException.
     */
    private lateinit var mService: AiPhotoServer
    private var stage = 0
    private var retryTimes = 0
    private var lastProgress = 0f
    /**
     * Stays zero until the first job is accepted; onFaceKeyResponse treats zero as the signal to
     * start the progress ticker as well as the poll.
     */
    private var pollDelay = 0L
    /**
     * 600,000 ms, that is ten minutes, compared against startTime before every poll.
     */
    private val timeoutMillis = 1000 * 60 * 10.toLong()
    private var startTime = 0L
    /**
     * Receives each new maxCount value together with this task: 1 after preparation, 2 before
     * upload, 3 before the face-key request, 4 once the job is accepted, 7 on reset and 8 on stop.
     */
    var callback: ((Int, FaceKeyTask) -> Unit)? = null
    /**
     * While true, handler messages store their work in the two pending fields below instead of
     * running it; stopTask drops anything stored.
     */
    private var paused = false
    private var pendingPollTask: Runnable? = null
    private var pendingProgressTask: Runnable? = null
    /**
     * The progress ticker stops rescheduling itself once progress reaches this value; configure
     * raises it to 95, so the bar waits there until a successful result sets 100.
     */
    private var progressLimit = 90 // 最大进度限制
    /**
     * Holds one entry per compressed image, in the same order as compressedImages and
     * srcImagesPath, and an empty url marks an image still to upload. onResultResponse reads it by
     * source index, so this order must be kept.
     */
    private val uploadedResults = mutableListOf<Triple<String, String, Boolean>>() // key, url, success
    private val imagesLock = Any()

    /**
     * Code 5000 is the retryable case; every other code removes both timers, tells the listener
     * and then stops the task. The listener therefore hears the error before stopTask detaches it.
     */
    private fun handleError(code: Int, msg: String?) {
        val param = hashMapOf(
            "reason" to (3000000 + code).toString(),
            "errorMsg" to msg + ""
        )
        if (code == 5000) {
            // A retry needs a live job (isEnabled) and fewer than two retries so far. With mode at
            // 0, the first 5000 schedules a poll in 1 s and sets mode to 1, the second does the
            // same and sets 2, and the third reports and stops. onResultResponse resets mode to 0
            // on any good reply.
            if (mode < 2 && isEnabled) {
                mainHandler.removeMessages(101)
                mainHandler.sendEmptyMessageDelayed(101, 1000)
                mode += 1
            } else {
                mainHandler.removeMessages(100)
                mainHandler.removeMessages(101)
                listener?.onError(code, msg)
                stopTask()
            }
        } else {
            mainHandler.removeMessages(100)
            mainHandler.removeMessages(101)
            listener?.onError(code, msg)
            stopTask()
        }
    }

    override fun getTaskType(): Int {
        return 7
    }

    // 开始请求人脸关键点结果
    private fun requestFaceKeyResult() {
        // Polls only once onFaceKeyResponse has stored a requestId and configure has set cacheKey;
        // otherwise the poll is dropped without being rescheduled, so polling ends.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(cacheKey)) {
            return
        }
        // With a null content the query is skipped as well, with the same effect.
        content?.let {
            mService.queryFaceKeyTask(mContext, cacheKey, requestId!!, it)
        }
    }

    /**
     * Also tells the listener, so the outside can follow the polling interval.
     */
    private fun setPollDelay(delay: Long) {
        pollDelay = delay
        listener?.onPollDelay(pollDelay)
    }

    // 处理进度更新
    private fun advanceProgress() {
        // 进度增长：0.2%
        progress += 0.2f
        listener?.onProgress(progress)
        // 持续增长直到接近限制
        if (progress < progressLimit) {
            // The interval is pollDelay divided by the limit and then by 5, in whole milliseconds.
            // With 3000 and 95: 3000/95 is 31 and 31/5 is 6 ms, so 0.2 per tick reaches 95 after
            // 475 ticks, about 2.9 s. Float steps can leave progress slightly past the limit.
            mainHandler.sendEmptyMessageDelayed(100, pollDelay / progressLimit / 5)
        }
    }

    /**
     * Message 100 is one progress tick and 101 is one poll; both are posted through mainHandler by
     * the methods of this class.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            100 -> {
                if (paused) {
                    pendingProgressTask = Runnable { advanceProgress() }
                } else {
                    advanceProgress()
                }
            }

            101 -> {
                // The timeout is checked before each poll. Past ten minutes from job acceptance,
                // reset clears all messages and marks stage 7, and then handleError with 32900,
                // which is not 5000, reports and stops.
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    reset()
                    handleError(32900, "timeout")
                    return
                }
                if (paused) {
                    pendingPollTask = Runnable { requestFaceKeyResult() }
                } else {
                    requestFaceKeyResult()
                }
            }
        }
    }

    /**
     * Only a fresh task proceeds: any stage above 0, including 8 after stopTask, makes start
     * return at once without notice.
     */
    override fun start(
        aiFaceRequestParam: AiFaceRequestParam
    ) {
        if (maxCount > 0) {
            return
        }
        val imagePathList = aiFaceRequestParam.imagePaths
        // Missing images or headers fail with 31802 and a missing file with 31500. Both happen on
        // the caller's thread, before any work is queued.
        if (imagePathList.isNullOrEmpty() || aiFaceRequestParam.headers.isNullOrEmpty()) {
            handleError(31802, "invalid parameter")
            return
        }
        for (imagePath in imagePathList) {
            val file = File(imagePath)
            if (!file.exists()) {
                handleError(31500, "invalid parameter")
                return
            }
        }
        // headers is non-null here because the check above already returned on null or empty.
        headers = aiFaceRequestParam.headers!! // 配置参数
        isRunning = false
        srcImagesPath.clear()
        srcImagesPath.addAll(imagePathList)
        mService.setListener(this)
        compressedImages.clear()
        // Everything from here runs in an IO coroutine, so compression and cache work stay off the
        // caller's thread, and listener and callback are invoked from that coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            for (i in srcImagesPath.indices) {
                // Seeds the list with the original files so that each slot can be replaced in
                // place by index below.
                compressedImages.add(File(srcImagesPath[i]))
            }
            maxCount = 1
            callback?.invoke(maxCount, this@FaceKeyTask)
            listener?.onPrepared()
            // stopTask may run while this coroutine is working; this check and the one after
            // compression end the run quietly at stage 8.
            if (maxCount == 8) {
                return@launch
            }
            // 压缩逻辑
            for (i in compressedImages.indices) {
                val source = synchronized(imagesLock) {
                    if (maxCount == 8) null else compressedImages[i]
                } ?: return@launch
                if (!FileUtils.exists(source)) {
                    handleError(31600, "file does not exist!")
                    return@launch
                }
                // 压缩缓存：按文件MD5查找压缩后文件，压缩结果缓存12小时
                val compressedCache = CacheUtils.load(
                    mContext,
                    CacheUtils.getStringMd5(srcImagesPath[i]),
                    CacheCompressData::class.java
                )
                if (compressedCache != null) {
                    Logger.debug(
                        TAG,
                        " compress has cache:${compressedCache.path},md5:${CacheUtils.getStringMd5(srcImagesPath[i])}"
                    )
                    if (File(compressedCache.path).exists()) {
                        Logger.debug(TAG, " compress file is exists：${compressedCache.path}")
                    } else {
                        Logger.debug(TAG, " compress file not found：${compressedCache.path}")
                    }
                } else {
                    Logger.debug(TAG, " compress no cache:,md5:${CacheUtils.getStringMd5(srcImagesPath[i])}")
                }
                // A cached entry is reused only if it is younger than 12 hours, its path is
                // non-empty, the file still exists and the source was not modified after it was
                // made. For example, an entry saved 13 hours ago fails the age test and is removed
                // just below before recompressing.
                if (compressedCache != null && (System.currentTimeMillis() - compressedCache.t < CACHE_DURATION)
                    && !TextUtils.isEmpty(compressedCache.path) && File(compressedCache.path).exists()
                    && File(srcImagesPath[i]).lastModified() <= compressedCache.t
                ) {
                    Logger.debug(TAG, "find compress image")
                    // 使用缓存的压缩后文件
                    synchronized(imagesLock) {
                        if (maxCount == 8) return@launch
                        compressedImages[i] = File(compressedCache.path)
                    }
                    continue
                }
                if (compressedCache != null) {
                    Logger.debug(TAG, "expire,delete compress file")
                    CacheUtils.remove(mContext, CacheUtils.getStringMd5(srcImagesPath[i]))
                }
                // 重新压缩文件
                val compressedImage = Compressor.compress(mContext, source) {
                    addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                    addFormat(Bitmap.CompressFormat.JPEG)
                    addSize(aiFaceRequestParam.fileSize)
                }
                synchronized(imagesLock) {
                    if (maxCount == 8) return@launch
                    compressedImages[i] = compressedImage
                }
                // 缓存压缩后文件路径
                CacheUtils.save(
                    mContext,
                    CacheUtils.getStringMd5(srcImagesPath[i]),
                    CacheCompressData(
                        compressedImage.absolutePath,
                        CacheUtils.getStringMd5(srcImagesPath[i]),
                        System.currentTimeMillis()
                    )
                )
                Logger.debug(
                    TAG,
                    " compress add image path:${compressedImage.absolutePath},md5:${CacheUtils.getStringMd5(srcImagesPath[i])}"
                )
            }
            if (maxCount == 8) return@launch
            // 根据外部传进来的过滤
            val filters = listener?.checkCache(compressedImages.map { it.absolutePath })
            if (filters != null) {
                for (index in filters.indices) {
                    if (!TextUtils.isEmpty(filters[index])) {
                        val file = File(filters[index])
                        if (file.exists()) {
                            compressedImages[index] = file
                        }
                    }
                }
            }
            // 缓存查找：按文件批量查找缓存
            val cachedData = mutableListOf<Pair<String, String>>()
            // For images A (cached) and B and C (not cached), uploadedResults becomes [A:url,
            // B:"", C:""] and cachedData holds B then C, in image order.
            for (imagePath in compressedImages) {
                // The upload cache key is keyOf of the compressed file plus "_fusion". This local
                // cacheKey shadows the property, and the service calls further down still use the
                // property set by configure.
                val cacheKey = CacheUtils.keyOf(imagePath) + "_fusion"
                val cached = CacheUtils.load(mContext, cacheKey, CacheData::class.java)
                if (cached != null &&
                    (System.currentTimeMillis() - cached.t) < CACHE_DURATION &&
                    !TextUtils.isEmpty(cached.url)
                ) {
                    uploadedResults.add(Triple(cacheKey, cached.url, true))
                } else {
                    if (cached != null) CacheUtils.remove(mContext, cacheKey) // 清理过期缓存
                    cachedData.add(Pair(cacheKey, imagePath.absolutePath))
                    // The empty-url placeholder keeps this image's slot, so onUploadResponse can
                    // fill it in order.
                    uploadedResults.add(Triple(cacheKey, "", true)) // 标记需要上传
                }
            }

            // 上传需要上传的文件
            if (cachedData.isNotEmpty()) {
                val parts = ArrayList<MultipartBody.Part>()
                for (pair in cachedData) {
                    try {
                        // A part whose creation throws NullPointerException is skipped; the run
                        // fails with 31700 only when no part is left.
                        val multiPartFile = CacheUtils.createPart(pair.second, "files", pair.first)
                        parts.add(multiPartFile)
                    } catch (e: NullPointerException) {
                        continue
                    }
                }
                if (parts.isEmpty()) {
                    Log.e(TAG, "$TAG::Error! fun->requestFaceKey params error, finish")
                    handleError(31700, "internal error!")
                    return@launch
                }
                // Stage 2 marks the upload in flight; the placeholders are filled in
                // onUploadResponse.
                maxCount = 2
                callback?.invoke(maxCount, this@FaceKeyTask)
                listener?.onUploading(srcImagesPath, compressedImages.map { it.absolutePath })
                listener?.trackEvent("AIface_loadingPage_upload")
                mService.uploadFaceImages(mContext, cacheKey, content, parts)
            } else {
                // 全部命中缓存，直接请求人脸关键点
                maxCount = 3
                callback?.invoke(maxCount, this@FaceKeyTask)
                val pathList = uploadedResults.map { it.second }
                listener?.onFilesReady(srcImagesPath, compressedImages.map { it.absolutePath }, pathList)
                mService.requestFaceKeyTask(mContext, cacheKey, content, pathList, headers)
            }
        }
    }


    override fun changeTask(jobId: String, progress: Float) {
        TODO("Not yet implemented")
    }

    /**
     * Cancels every pending tick and poll and moves to stage 7, unless the stage is already 7 or
     * 8. Unlike stopTask, it keeps the listener and the service link.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            callback?.invoke(maxCount, this)
        }
    }

    override fun stopTask() {
        // A second stop returns here, so callback sees 8 only once.
        if (maxCount == 8) {
            return
        }
        // Timers and stored work are dropped first so that no tick or poll runs after the listener
        // is gone; the service's listener is unset as well.
        mainHandler.removeCallbacksAndMessages(null)
        pendingPollTask = null
        pendingProgressTask = null
        mService.setListener(null)
        listener = null
        // Stage 8 also makes later start calls and the coroutine's stage checks return, so a
        // stopped task does not run again.
        maxCount = 8
        callback?.invoke(maxCount, this)
        uploadedResults.clear()
        synchronized(imagesLock) {
            compressedImages.clear()
        }
        startTime = 0L
        stage = 0
        retryTimes = 0
    }

    companion object {
    }

    /**
     * Must run before start. It stores the service and job settings into inherited fields: userid
     * becomes cacheKey and signKey becomes content, the two values passed to every service call,
     * and progressLimit becomes 95.
     */
    fun configure(
        service: AiPhotoServer,
        templateId: String?,
        params: HashMap<String, String>,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String,
    ) {
        this.mService = service
        headers = params // 配置参数
        resultUrl = templateId
        cacheKey = userid
        retryCount = userLevel
        progressLimit = 95
        content = signKey
        traceId = token
    }

    override fun onFaceKeyResponse(response: Response<FaceKeyTaskBean?>?) {
        var max = maxCount
        // Ignored from stage 4 onward, so a duplicate or late reply after polling began, after
        // reset (7) or after stop (8) has no effect.
        if (max >= 4) {
            return
        }
        // 收到响应
        val body = response?.body()
        if (body != null) {
            // Accepted when c is 200 and d is non-empty. d becomes requestId, and startTime starts
            // the ten-minute clock that onMessage checks.
            if (body.c == 200 && !TextUtils.isEmpty(body.d)) {
                // 任务开始
                startTime = System.currentTimeMillis()
                requestId = body.d
                if (requestId != null) {
                    // isEnabled opens handleError's retry path for 5000 errors from here on.
                    isEnabled = true
                    max = 4
                    maxCount = max
                    callback?.invoke(max, this)
                    listener?.onTaskStarted(this)
                    // 启动轮询
                    if (pollDelay == 0L) {
                        setPollDelay(3 * 1000L) // 3秒后开始请求
                        mainHandler.sendEmptyMessageDelayed(100, pollDelay)
                        mainHandler.sendEmptyMessageDelayed(101, pollDelay)
                    } else {
                        mainHandler.sendEmptyMessageDelayed(101, pollDelay)
                    }
                }
            } else {
                val cause =
                    if (body.d == null) "code=${body.c}, jobId=null, msg=${body.m}" else "code=${body.c}, jobId=${body.d}, msg=${body.m}"
                Log.e(TAG, "$TAG::Error! fun->requestFaceKeySuccess, cause=$cause")
                // A service rejection maps to 220000 plus c; for example, c 401 gives 220401.
                handleError(220000 + body.c, cause)
            }
        } else {
            val cause: String
            val code: Int
            if (response == null) {
                cause = "response=null"
                code = 0
            } else if (response.body() == null) {
                code = response.code()
                cause = "body=null, code=$code, msg=${response.message()}"
            } else {
                code = response.code()
                cause = "code=$code, msg=${response.message()}"
            }
            Log.e(TAG, "$TAG::Error! fun->requestFaceKeySuccess, case=$cause")
            // A transport error maps to 210000 plus the HTTP code, or to 210000 alone when
            // response is null; for example, HTTP 500 with no body gives 210500.
            handleError(210000 + code, cause)
        }
    }

    override fun onCustomModelResponse(response: Response<CustomModelResponse?>?) {
        // 忽略
    }

    override fun onCustomModelFailure(throwable: Throwable?) {
    }
    override fun onCustomModelUpdate(response: Response<CustomModelResponse?>?) {
    }
    override fun onCustomModelError(throwable: Throwable?) {
    }
    override fun onFaceKeyFailure(throwable: Throwable?) {
        Log.e(TAG, "$TAG::Error! fun->requestFaceKeyFailure, throwable = $throwable")
        // handleNetworkError builds a code and message from the throwable with base 100000.
        // handleError then reports and stops unless that code is exactly 5000.
        val error = handleNetworkError(100000, throwable)
        // 网络任务开始请求失败.直接结束本次任务
        handleError(error.code, error.message)
    }

    override fun onStringResponse(response: Response<StringResponse?>?) {
    }

    override fun onAiPhotoResponse(response: Response<AiPhotoResult?>?) {
    }

    override fun onAiPhotoUpdate(response: Response<AiPhotoResult?>?) {
    }

    override fun onAiPhotoFailure(throwable: Throwable?) {
    }

    override fun onAiPhotoUpdateFailure(throwable: Throwable?) {
    }

    override fun onUploadResponse(response: Response<UploadImageResponse?>?) {
        // 收到上传响应时的错误信息
        val body = response?.body()
        if (body != null) {
            val urls = body.d
            // Success needs c to be 200 and d to be a non-empty URL list.
            if (body.c == 200 && urls != null && urls.isNotEmpty()) {
                // 将URL分配给需要上传的文件
                for (uploadedUrl in urls) {
                    for (index in uploadedResults.indices) {
                        if (TextUtils.isEmpty(uploadedResults[index].second)) {
                            // 更新缓存
                            val cacheKey = uploadedResults[index].first
                            uploadedResults[index] = Triple(cacheKey, uploadedUrl, true)
                            // Saving with the current time lets a run within the next 12 hours
                            // skip uploading this image.
                            CacheUtils.save(
                                mContext,
                                cacheKey,
                                CacheData(uploadedUrl, cacheKey, System.currentTimeMillis())
                            )
                            break
                        }
                    }
                }

                // 请求人脸关键点
                maxCount = 3
                callback?.invoke(maxCount, this)
                listener?.onFilesReady(
                    srcImagesPath,
                    compressedImages.map { it.absolutePath },
                    uploadedResults.map { it.second })
                // Requests the face-key job with every URL, cached and newly uploaded, in image
                // order.
                mService.requestFaceKeyTask(
                    mContext,
                    cacheKey,
                    content,
                    uploadedResults.map { it.second },
                    headers
                )
            } else {
                val code = body.c
                val cause =
                    if (body.d == null) "code=${code}, body.d(url)=null, msg=${body.m}" else "code=${code}, msg=${body.m}"
                listener?.onTrack("AIface_loadingPage_upload_failed", cause)
                Log.e(TAG, "$TAG::Error! fun->uploadFaceImageSuccess, cause= $cause")
                // An upload rejection maps to 120000 plus c, and a transport error below maps to
                // 110000 plus the HTTP code. Both are also tracked as upload_failed events.
                handleError(120000 + code, cause)
            }
        } else {
            val cause: String
            val code: Int
            if (response == null) {
                cause = "response=null"
                code = 0
            } else if (response.body() == null) {
                code = response.code()
                cause = "body=null, code=$code, msg=${response.message()}"
            } else {
                code = response.code()
                cause = "code=$code, msg=${response.message()}"
            }
            listener?.onTrack("AIface_loadingPage_upload_failed", cause)
            Log.e(TAG, "$TAG::Error! fun->uploadFaceImageSuccess, case=$cause")
            handleError(110000 + code, cause)
        }
    }

    override fun onUploadFailure(throwable: Throwable?) {
        Log.e(TAG, "$TAG::Error! fun->requestFaceKeyFailure, throwable = $throwable")
        // Same as onFaceKeyFailure, but with base 200000.
        val result = handleNetworkError(200000, throwable)
        handleError(result.code, result.message)
    }

    override fun onCancelResponse(response: Response<CancelResponse?>?) {
        // 忽略
    }

    override fun onCancelFailure(throwable: Throwable?) {
        // 忽略
    }

    override fun onDetectResponse(response: Response<com.cydelor.ai.makeupTask.PictureDetectResponse?>?) {
        val body = response?.body()
        // A good reply hands d to the listener, and d must then be non-null or d!! throws. Any
        // other reply is reported as 5000 and so goes through handleError's retry path.
        if (body != null && body.c == 200) {
            listener?.onDetectResult(body.d!!)
        } else {
            handleError(5000, body?.m ?: "")
        }
    }

    override fun onDetectFailure(throwable: Throwable?) {
        // A failure without a message is reported as "Unknown"; code 5000 again allows a retried
        // poll.
        val cause = throwable?.message ?: "Unknown"
        Log.e(TAG, "$TAG::getFaceInfoFailure, cause=$cause")
        handleError(5000, cause)
    }

    override fun onDetectError(throwable: Throwable?) {
    }

    override fun onPictureDetectResponse(response: Response<PictureDetectResponse?>?) {
        // 忽略
    }

    override fun onPictureDetectFailure(throwable: Throwable?) {
        // 忽略
    }


    override fun onCreateModelResponse(response: Response<CreateModelResult?>?) {
        // 忽略
    }

    override fun onCreateModelFailure(throwable: Throwable?) {
        // 忽略
    }

    override fun onCreateModelListResponse(response: Response<CreateModelResultList?>?) {
        // 忽略
    }

    override fun onModelQueryFailure(throwable: Throwable?) {
        // 忽略
    }

    override fun onResultResponse(response: Response<FaceKeyResultBean?>?) {
        val body = response?.body()
        if (body != null) {
            // 收到结果
            val d = body.d
            if (body.c == 200 && d != null) {
                // Any well-formed reply restores handleError's budget of two retries.
                mode = 0
                val status = d.status
                var cause = "c=${body.c}, status=${status}, msg=${body.m}"
                if (status == StatusCodes.success()) {
                    // 任务成功
                    mainHandler.removeMessages(100)
                    lastProgress = progress
                    Log.d(
                        TAG,
                        "$TAG::getAiPhotoResultSuccess loraId = ${body}.d[0].loraId"
                    )
                    val historyList = mutableListOf<AiPhotoCheckBean>()
                    // Builds one history entry per source image. uploadedResults[index] must exist
                    // for every index, which holds when start filled both lists from the same
                    // images.
                    srcImagesPath.forEachIndexed { index, s ->
                        val historyData = AiPhotoCheckBean(s, uploadedResults[index].second, "", true)
                        historyList.add(historyData)
                    }
                    val errorNum = uploadedResults.size
                    if (errorNum > 0) {
                        // An entry is marked failed when an errPic's originImageUrl equals its
                        // url; an entry that matches several errPics keeps the last errCode.
                        for (i in 0 until errorNum) {
                            d.errPic?.forEach {
                                if (it.originImageUrl == historyList[i].url) {
                                    historyList[i].success = false
                                    historyList[i].errorCode = it.errCode
                                }
                            }
                        }
                    }
                    // 为对应的原图填入成功后的图片地址
                    val newPic = d.newPic
                    val originUrl = d.newPicOriginUrls
                    if (newPic != null && originUrl != null) {
                        // Each origin URL gives its new picture to the first entry with that url
                        // whose successUrl is still empty, so duplicate sources receive successive
                        // items. For example, two entries with url u, originUrl [u, u] and newPic
                        // [p1, p2] get p1 and p2. newPic must be at least as long as
                        // newPicOriginUrls.
                        originUrl.forEachIndexed { index, url ->
                            val item = historyList.firstOrNull { item -> item.url == url && item.successUrl.isEmpty() }
                            item?.successUrl = newPic[index]
                        }
                    }
                    listener?.onCheckResult(AiPhotoCheckResult(historyList, d.roopImage ?: ""))
                    // Progress jumps to 100 and onFinish fires before stopTask detaches the
                    // listener.
                    progress = 100F
                    listener?.onProgress(progress)
                    listener?.onFinish()
                    stopTask()
                } else if (status == StatusCodes.failed()) {
                    // 结果为失败
                    Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$cause")
                    // Failure, closed and timeout all clear every timer first, so no tick or poll
                    // runs after the error.
                    mainHandler.removeCallbacksAndMessages(null)
                    handleError(323000, d.reason)
                } else if (status == StatusCodes.closed() || status == StatusCodes.timeout()) {
                    // 任务被关闭或超时
                    Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$cause")
                    mainHandler.removeCallbacksAndMessages(null)
                    handleError(-8, cause)
                    handleError(323100, "任务关闭或超时")
                } else {
                    Log.d(TAG, "$TAG::getAiPhotoResultSuccess, result = $cause")
                    mainHandler.removeMessages(101)
                    // Any other status means the job is still running. The pending poll is removed
                    // so that only one stays queued, and the next one comes after pollDelay,
                    // normally 3 s.
                    mainHandler.sendEmptyMessageDelayed(101, pollDelay)
                }
            } else {
                val cause =
                    if (d == null) "code=${body.c}, d=null, msg=${body.m}" else "code=${body.c}, msg=${body.m}"
                Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$cause")
                // A bad c or a null d maps to 320000 plus c; for example, c 404 gives 320404.
                handleError(run {
                    320000 + body.c
                }, cause)
            }
        } else {
            val cause: String
            if (response == null) {
                cause = "response=null"
            } else if (response.body() == null) {
                val code = response.code()
                cause = "body=null, code=$code, msg=${response.message()}"
            } else {
                val code = response.code()
                cause = "code=$code, msg=${response.message()}"
            }
            Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$cause")
            // A missing body is reported as 5000, so transport problems while polling get up to
            // two retries one second apart.
            handleError(5000, cause)
        }
    }

    override fun onResultFailure(throwable: Throwable?) {
        val cause = throwable?.message ?: "Unknown"
        Log.e(TAG, "$TAG::getAiPhotoResultFailure, cause=$cause")
        // Thrown failures while polling take the same 5000 retry path.
        handleError(5000, cause)
    }

    /**
     * Runs the same prepare, compress, cache and upload sequence as start's coroutine, but takes
     * the size limits as parameters. When every URL is cached, it calls mService.getFaceInfo
     * instead of requesting the face-key job. It appends to compressedImages without clearing it,
     * so the list must be empty on entry for its indexes to match srcImagesPath.
     */
    private suspend fun getFaceInfo(srcImagesPath: List<String>, width: Int, maxHeight: Int, maxFileSize: Long) {
        for (i in srcImagesPath.indices) {
            compressedImages.add(File(srcImagesPath[i]))
        }
        maxCount = 1
        callback?.invoke(maxCount, this)
        listener?.onPrepared()
        if (maxCount == 8) {
            return
        }
        // 压缩逻辑
        for (i in compressedImages.indices) {
            val source = synchronized(imagesLock) {
                if (maxCount == 8) null else compressedImages[i]
            } ?: return
            if (!FileUtils.exists(source)) {
                handleError(31600, "file does not exist!")
                return
            }
            // 压缩缓存：按文件MD5查找压缩后文件，压缩结果缓存12小时
            val compressedCache = CacheUtils.load(
                mContext,
                CacheUtils.getStringMd5(srcImagesPath[i]),
                CacheCompressData::class.java
            )
            if (compressedCache != null) {
                Logger.debug(
                    TAG,
                    " compress has cache:${compressedCache.path},md5:${CacheUtils.getStringMd5(srcImagesPath[i])}"
                )
                if (File(compressedCache.path).exists()) {
                    Logger.debug(TAG, " compress file is exists：${compressedCache.path}")
                } else {
                    Logger.debug(TAG, " compress file not found：${compressedCache.path}")
                }
            } else {
                Logger.debug(TAG, " compress no cache:,md5:${CacheUtils.getStringMd5(srcImagesPath[i])}")
            }
            if (compressedCache != null && (System.currentTimeMillis() - compressedCache.t < CACHE_DURATION)
                && !TextUtils.isEmpty(compressedCache.path) && File(compressedCache.path).exists()
                && File(srcImagesPath[i]).lastModified() <= compressedCache.t
            ) {
                Logger.debug(TAG, "find compress image")
                // 使用缓存的压缩后文件
                synchronized(imagesLock) {
                    if (maxCount == 8) return
                    compressedImages[i] = File(compressedCache.path)
                }
                continue
            }
            if (compressedCache != null) {
                Logger.debug(TAG, "expire,delete compress file")
                CacheUtils.remove(mContext, CacheUtils.getStringMd5(srcImagesPath[i]))
            }
            // 重新压缩文件
            val compressedImage = Compressor.compress(mContext, source) {
                addResolution(width, maxHeight)
                addFormat(Bitmap.CompressFormat.JPEG)
                addSize(maxFileSize)
            }
            synchronized(imagesLock) {
                if (maxCount == 8) return
                compressedImages[i] = compressedImage
            }
            // 缓存压缩后文件路径
            CacheUtils.save(
                mContext,
                CacheUtils.getStringMd5(srcImagesPath[i]),
                CacheCompressData(
                    compressedImage.absolutePath,
                    CacheUtils.getStringMd5(srcImagesPath[i]),
                    System.currentTimeMillis()
                )
            )
            Logger.debug(
                TAG,
                " compress add image path:${compressedImage.absolutePath},md5:${CacheUtils.getStringMd5(srcImagesPath[i])}"
            )
        }
        // Returns quietly if stopTask ran during compression.
        if (maxCount == 8) {
            return
        }
        // 根据外部传进来的过滤
        val filters = listener?.checkCache(compressedImages.map { it.absolutePath })
        if (filters != null) {
            for (index in filters.indices) {
                if (!TextUtils.isEmpty(filters[index])) {
                    val file = File(filters[index])
                    if (file.exists()) {
                        compressedImages[index] = file
                    }
                }
            }
        }
        // 缓存查找：按文件批量查找缓存
        val cachedData = mutableListOf<Pair<String, String>>()
        // Uses the same "_fusion" upload-cache keys as start, so the two paths share cached URLs.
        for (imagePath in compressedImages) {
            val cacheKey = CacheUtils.keyOf(imagePath) + "_fusion"
            val cached = CacheUtils.load(mContext, cacheKey, CacheData::class.java)
            if (cached != null &&
                (System.currentTimeMillis() - cached.t) < CACHE_DURATION &&
                !TextUtils.isEmpty(cached.url)
            ) {
                uploadedResults.add(Triple(cacheKey, cached.url, true))
            } else {
                if (cached != null) CacheUtils.remove(mContext, cacheKey) // 清理过期缓存
                cachedData.add(Pair(cacheKey, imagePath.absolutePath))
                uploadedResults.add(Triple(cacheKey, "", true)) // 标记需要上传
            }
        }
        // 上传需要上传的文件
        if (cachedData.isNotEmpty()) {
            val parts = ArrayList<MultipartBody.Part>()
            for (pair in cachedData) {
                try {
                    val multiPartFile = CacheUtils.createPart(pair.second, "files", pair.first)
                    parts.add(multiPartFile)
                } catch (e: NullPointerException) {
                    continue
                }
            }
            if (parts.isEmpty()) {
                Log.e(TAG, "$TAG::Error! fun->requestFaceKey params error, finish")
                handleError(31700, "internal error!")
                return
            }
            maxCount = 2
            callback?.invoke(maxCount, this)
            listener?.onUploading(srcImagesPath, compressedImages.map { it.absolutePath })
            listener?.trackEvent("AIface_loadingPage_upload")

            // An upload here is completed by onUploadResponse, which then sends the face-key
            // request, not getFaceInfo.
            mService.uploadFaceImages(mContext, cacheKey, content, parts)

        } else {
            // 全部命中缓存，直接请求人脸信息
            maxCount = 3
            callback?.invoke(maxCount, this)
            val pathList = uploadedResults.map { it.second }
            listener?.onFilesReady(srcImagesPath, compressedImages.map { it.absolutePath }, pathList)
            // Sends the URL list in image order along with content.
            mService.getFaceInfo(mContext, cacheKey, uploadedResults.map { it.second }, content)
        }
    }
}

/**
 * Log tag shared by every message in this file; CACHE_DURATION below is 43,200,000 ms and bounds
 * both the compression and the upload caches.
 */
private const val TAG = "CheckPhotoTask"

// 缓存有效期：12小时
private const val CACHE_DURATION = 12 * 60 * 60 * 1000L
