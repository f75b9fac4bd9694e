/*
 * Runs one baby-prediction job from two local photos to a result image: submit validates the
 * configured inputs, then startTask compresses the photos on an IO coroutine, reuses cached
 * compressed files and cached upload URLs, and uploads only what is missing. onUploadResponse
 * fills in the returned URLs and asks mService for the prediction. onRequestSuccess stores the
 * returned taskId as requestId and queues message 101, and onMessage polls through submitFaceTask
 * until onResultResponse sees success, fail or the 15-minute limit. On success the first result
 * URL is downloaded when autoDownload is set; otherwise the job ends at 100%. The inherited
 * maxCount holds the stage: 1 compress, 2 upload, 3 prediction request, 4 polling, 5 saving, 6
 * saved, 7 cancelled and 8 released. configure must run before submit, and each failure branch
 * reports through reportError, which calls release.
 */
package com.cydelor.ai.babypredictV2

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import animation.ProgressAnimator
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.common.utils.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import com.cydelor.ai.babypredict.BabyPredictCallback
import sign.CacheUtils

class BabyPredictTaskV2(mContext: Context) : BaseFaceTask(mContext), BabyPredictCallback {

    /**
     * Kept for the cache, compression and service calls, which all take this context.
     */
    private val appContext: Context = mContext

    private lateinit var mService: BabyPredictServerV2

    override val taskType: Int
        get() = 6

    override fun startByJobId(jobId: String, progress: Float) {}

    /**
     * Created lazily on first use, so initialProgress is whatever currentProgress holds at that
     * moment. Every update goes through updateProgressCapped, so the animation can never push the
     * bar past progressCap.
     */
    private val progressAnimator by lazy {
        ProgressAnimator.create(
            5f, 1000L, initialProgress = currentProgress, onUpdate = ::updateProgressCapped
        )
    }

    /**
     * Progress at the moment the result succeeded; download progress is spread over the span from
     * this value to 100.
     */
    private var downloadStartProgress = 0f
    /**
     * Set when the prediction request is accepted and not updated by later polls, so the timeout
     * in onMessage counts from job start; release sets it back to 0.
     */
    private var lastPollTime = 0L
    /**
     * Receives maxCount and this task when the stage moves to 1, 2, 3, 4, 5, 7 or 8.
     */
    var callback: ((Int, BabyPredictTaskV2) -> Unit)? = null

    /** The source photos as submitted; the job's token, skin type (stage) and gender (status). */
    private val history = mutableListOf<String>()
    private var traceId = ""
    private var stage = ""
    private var status = ""
    /**
     * While paused is true, handler ticks and polls are stored in pendingTick and pendingSubmit
     * instead of running; release drops both.
     */
    private var paused = false
    private var pendingSubmit: Runnable? = null
    private var pendingTick: Runnable? = null
    /**
     * Animated progress is clamped to this value and ticks stop rescheduling once it is reached;
     * the download and finish paths take progress to 100.
     */
    private var progressCap = 95
    /**
     * Delay between an accepted prediction request and the first poll, and between polls while the
     * job is still running.
     */
    private var pollIntervalMs = 3000L
    /**
     * 900,000 ms is 15 minutes, measured from lastPollTime.
     */
    private val timeoutMs = 900_000L

    /**
     * Polls the job's result. It needs requestId from onRequestSuccess and cacheKey from
     * configure, and skips the poll if either is empty; that also ends polling, because only
     * onResultResponse queues the next one.
     */
    private fun submitFaceTask() {
        if (requestId.isNullOrEmpty() || cacheKey.isNullOrEmpty()) return
        mService.requestBabyPredictResult(appContext, cacheKey, requestId!!, signature.orEmpty())
    }

    /**
     * Adds one percent per tick and reschedules message 100 every 10,000 ms while below
     * progressCap. For example, from 93 it goes to 94 and reschedules, then to 95 and stops.
     */
    private fun advanceProgressTick() {
        currentProgress = currentProgress + 1f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < progressCap) {
            mainHandler.sendEmptyMessageDelayed(100, 10000)
        }
    }

    /**
     * Animator callback. Once progress has reached progressCap it only re-reports the current
     * value; otherwise it takes the animated value clamped to the cap, so an animated 97 is
     * reported as 95.
     */
    private fun updateProgressCapped(value: Float) {
        if (currentProgress >= progressCap) {
            mTaskListener?.onProgressUpdate(currentProgress)
            return
        }
        currentProgress = value
        currentProgress = currentProgress.coerceAtMost(progressCap.toFloat())
        mTaskListener?.onProgressUpdate(currentProgress)
    }

    companion object {

    }

    private val downloadedPairs = ArrayList<Pair<String, String>>()
    private val uploadedKeys = ArrayList<String>()
    private val srcImagesPath = ArrayList<String>()

    /**
     * Saving stage: downloads the result into outputPath and maps download progress onto the rest
     * of the bar. Success finishes and releases the task, and failure goes through reportError.
     */
    private fun downloadSwapFace(url: String) {
        Logger.debug("BabyPredictTaskV2", "BabyPredictTaskV2::download swapface url=$url")

        // The file name is outputPath/<millis>_<taskId>_babypredict.png. The timestamp keeps the
        // names of repeated saves distinct.
        val savePath = outputPath + File.separator + System
            .currentTimeMillis().toString() + "_" + taskId + "_babypredict.png"
        maxCount = 5 //saving face swap image
        callback?.invoke(maxCount, this)
        // This is reached only when autoDownload is true, so configure must supply a non-null
        // downloader in that case.
        downloader!!.download(url, savePath, object : DownloadListener {
            override fun onStart() {
                mTaskListener?.onDownloadStart(url)
            }

            override fun onProgress(progress: Int) {
                // The animator is cancelled through mainHandler so it stops on the handler's
                // thread and no longer overrides the download-driven value set below.
                mainHandler.post {
                    progressAnimator.cancel()
                }
                // Linear map from downloadStartProgress to 100. Starting at 80, a download at 50%
                // gives 80 + (20 / 100) * 50 = 90, and 100% gives 100.
                this@BabyPredictTaskV2.currentProgress =
                    downloadStartProgress + ((100 - downloadStartProgress) / 100) * progress
                mTaskListener?.onProgressUpdate(this@BabyPredictTaskV2.currentProgress)
            }

            override fun onFinish(path: String?) {
                // A null path is treated as a failed save and routed to this listener's own
                // onDownloadFailure with code 434100.
                if (path == null) {
                    onDownloadFailure(434100, "save failed!")
                    return
                }
                results.add(path)
                Logger.debug("BabyPredictTaskV2", "BabyPredictTaskV2::download save path=$path,templateId:$taskId")
                mTaskListener?.onDownloadComplete(path)
                // This stage is not passed to callback; the release call below reports stage 8.
                maxCount = 6 //download success
                currentProgress = 100f
                mTaskListener?.onProgressUpdate(currentProgress)
                mTaskListener?.onIdle()
                // release clears mTaskListener, so onIdle has to be sent before it.
                release()
            }

            override fun onDownloadFailure(code: Int, msg: String?) {
                val cause = msg ?: "Unknown"
                Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->downloadImage, download image failure, msg=$cause")
                reportError(code, cause)
            }
        })
    }

    /**
     * Runs on the IO coroutine launched by submit. The parameters arrive as submit passes them:
     * token is traceId, businessId is stage and templateId is status.
     */
    private suspend fun startTask(
        srcImages: List<String>,
        request: AiFaceRequestParam,
        token: String,
        businessId: String,
        templateId: String
    ) {
        //add all source images to compress list
        srcImages.forEach {
            // submit clears tempFiles first, so its entries line up by index with srcImages; each
            // entry is later replaced by its compressed file.
            tempFiles.add(File(it))
        }

        //Compress source images
        maxCount = 1  //compressing source images
        callback?.invoke(maxCount, this)
        mTaskListener?.onStart()
        // release can run on the handler while this coroutine works. Stage 8 here, and again after
        // compression, stops the job before any upload or request.
        if (maxCount == 8) return
        for (i in 0 until tempFiles.size) {
            val srcImage = tempFiles[i]
            val file = File(srcImage.path)
            if (!file.exists()) {
                reportError(31600, "file does not exist!")
                return
            } else {
                // The compression cache is keyed by the MD5 of the source path string, not of the
                // file contents. The checks below only log what they find.
                val cachePath = CacheUtils.getCache(
                    appContext,
                    CacheUtils.getStringMd5(srcImages.get(i)),
                    BaseModel.CacheCompressData::class.java
                )
                if (cachePath != null) {
                    Logger.debug(
                        "BabyPredictTaskV2",
                        " compress has cache:" + cachePath.path + ",md5:" + CacheUtils.getStringMd5(
                            srcImages.get(i)
                        )
                    )
                    if (File(cachePath.path).exists()) {
                        Logger.debug("BabyPredictTaskV2", " compress file is exists：${cachePath.path}")
                    } else {
                        Logger.debug("BabyPredictTaskV2", " compress file not found：${cachePath.path}")
                    }
                } else {
                    Logger.debug(
                        "BabyPredictTaskV2", " compress no cache:" + ",md5:" + CacheUtils.getStringMd5(
                            srcImages.get(i)
                        )
                    )
                }

                // A compressed copy is reused only if it is younger than 12 h (43,200,000 ms), has
                // a path, the file still exists, and the source was not modified after it was
                // made. Otherwise the stale entry is dropped and the image is compressed again.
                if (cachePath == null || System.currentTimeMillis() - cachePath.t >= 12 * 3600 * 1000 || cachePath.path.isNullOrEmpty() || !File(
                        cachePath.path
                    ).exists() || file.lastModified() > cachePath.t
                ) {
                    if (cachePath != null) {
                        Logger.debug("BabyPredictTaskV2", "expire,delete compress file")
                        CacheUtils.removeCache(appContext, CacheUtils.getStringMd5(srcImages.get(i)))
                    }
                    // Compresses to the request's width, height and file size as JPEG. The new
                    // file replaces the source in tempFiles and is cached with the current time,
                    // which the 12 h and lastModified checks compare against next time.
                    val newFile = Compressor.compress(appContext, tempFiles[i]) {
                        addResolution(request.width, request.height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(request.fileSize)
                    }
                    tempFiles[i] = newFile
                    CacheUtils.putCache(
                        appContext,
                        CacheUtils.getStringMd5(srcImages.get(i)),
                        BaseModel.CacheCompressData(
                            newFile.absolutePath,
                            CacheUtils.getStringMd5(srcImages.get(i)),
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(
                        "BabyPredictTaskV2",
                        " compress add image path:" + newFile.absolutePath + ",md5:" + CacheUtils.getStringMd5(
                            srcImages.get(i)
                        )
                    )
                } else {
                    Logger.debug("BabyPredictTaskV2", "find compress image")
                    tempFiles[i] = File(cachePath.path)
                }
            }
        }

        if (maxCount == 8) return

        //Check cache
        val checkCache: List<String?>? =
            mTaskListener?.onCompressedPaths(tempFiles.map { it.absolutePath }.toMutableList())
        checkCache?.forEachIndexed { index, s ->
            if (!s.isNullOrEmpty()) {
                val file = File(s)
                if (file.exists()) {
                    tempFiles[index] = file
                }
            }
        }

        // The upload-URL cache is keyed by the MD5 of the compressed file's contents plus _fusion.
        // downloadedPairs gets one pair per file in tempFiles order: a cached URL less than 12 h
        // old, or an empty URL for a file queued in imageFusion for upload.
        val imageFusion = arrayListOf<Pair<String, String>>()
        tempFiles.forEach {
            val cacheKey = CacheUtils.getFileMd5(it) + "_fusion"
            val value =
                CacheUtils.getCache(appContext, cacheKey, BaseModel.CacheData::class.java)
            if (value != null && (System.currentTimeMillis() - value.t) < 12 * 3600 * 1000 && !value.url.isNullOrEmpty()) {
                downloadedPairs.add(Pair(cacheKey, value.url))
            } else {
                if (value != null) {
                    CacheUtils.removeCache(appContext, cacheKey)
                }
                imageFusion.add(Pair(cacheKey, it.absolutePath))
                downloadedPairs.add(Pair(cacheKey, ""))
            }
        }

        //Build file part
        if (imageFusion.size > 0) {
            val fileParts = mutableListOf<MultipartBody.Part>()
            imageFusion.forEach {
                // A part that throws NullPointerException is skipped and its key is not added to
                // uploadedKeys, so onUploadResponse never fills that pair and its URL stays empty.
                try {
                    fileParts.add(CacheUtils.createFilePart(it.second, "files", it.first))
                    uploadedKeys.add(it.first)
                } catch (exception: NullPointerException) {
                }
            }
            // Error 31700 is reported only when not a single part could be built.
            if (fileParts.isEmpty()) {
                Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->requestAIGC params error, finish")
                reportError(31700, "internal error!")
                return
            }
            //Upload images
            maxCount = 2  //uploading source images
            callback?.invoke(maxCount, this)
            mTaskListener?.onFilePaths(srcImages.toMutableList(), tempFiles.map { it.absolutePath }.toMutableList())
            mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
            // The prediction request is sent later from onUploadResponse, after the returned URLs
            // fill the empty pairs.
            mService.uploadImages(appContext, cacheKey, signature.orEmpty(), fileParts)
        } else {
            // Every URL came from the cache, so the upload stage is skipped and the prediction is
            // requested at once with the same arguments onUploadResponse would use.
            maxCount = 3  //starting request aigc
            callback?.invoke(maxCount, this)
            mTaskListener?.onPathGroups(srcImages.toMutableList(),
                tempFiles.map { it.absolutePath }.toMutableList(), downloadedPairs.map {
                    it.second
                }.toMutableList())
            mService.requestBabyPredict(
                appContext, cacheKey, signature.orEmpty(), downloadedPairs.mapTo(mutableListOf()) {
                    it.second
                }, token, templateId, businessId, userLevel
            )
        }
    }

    /**
     * Continues only on code 200 with a non-empty URL list. Errors add an offset: a body with code
     * 500 reports 120500, and code 200 with an empty list reports 120200. With no body, an HTTP
     * 404 reports 110404 and a null response reports 110000.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (body != null && body.c == 200 && body.d.size > 0) {
            //set imageUrl
            body.d.forEach {
                // Each returned URL fills the first uploaded pair whose URL is still empty, so URLs
                // are matched to images in upload order. If the server returns fewer URLs than were
                // uploaded, the remaining pairs stay empty.
                for (i in 0..downloadedPairs.size - 1) {
                    if (downloadedPairs[i].second.isEmpty() && uploadedKeys.contains(downloadedPairs[i].first)) {
                        val key = downloadedPairs[i].first
                        downloadedPairs[i] = Pair(key, it)
                        CacheUtils.putCache(
                            appContext,
                            key,
                            BaseModel.CacheData(it, key, System.currentTimeMillis())
                        )
                        break
                    }
                }
            }
            maxCount = 3 //starting request aigc
            callback?.invoke(maxCount, this)
            mTaskListener?.onPathGroups(history, tempFiles.map { it.absolutePath }.toMutableList(), downloadedPairs.map {
                it.second
            }.toMutableList())
            // The argument order matches the direct path in startTask: traceId as token, status as
            // templateId and stage as businessId.
            mService.requestBabyPredict(
                appContext, cacheKey, signature.orEmpty(), downloadedPairs.mapTo(mutableListOf()) {
                    it.second
                }, traceId, status, stage, userLevel
            )
        } else if (body != null) {
            val cause = if (body.d == null) {
                "code=${body.c}, body.d(url)=null, msg=${body.m}"
            } else {
                "code=${body.c}, msg=${body.m}"
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
            Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->uploadFaceImageSuccess, cause= $cause")
            reportError(body.c + 120000, cause)
        } else {
            val cause = when {
                response == null -> "response=null"
                response.body() == null -> "body=null, code=${response.code()}, msg=${response.message()}"
                else -> "code=${response.code()}, msg=${response.message()}"
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
            Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->uploadFaceImageSuccess, case=$cause")
            reportError((response?.code() ?: 0) + 110000, cause)
        }
    }

    /**
     * Message 100 is the progress tick and 101 is a result poll; while paused, each is stored as a
     * pending runnable instead of running.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            100 -> if (paused) {
                pendingTick = Runnable { advanceProgressTick() }
            } else {
                advanceProgressTick()
            }

            101 -> {
                // The limit counts from lastPollTime, which is set when the job is accepted. reset
                // marks stage 7 before reportError reports 32900, and release then moves to stage
                // 8.
                if (System.currentTimeMillis() - lastPollTime > timeoutMs) {
                    reset()
                    reportError(32900, "timeout >=15min")
                    return
                }
                if (paused) {
                    pendingSubmit = Runnable { submitFaceTask() }
                } else {
                    submitFaceTask()
                }
            }
        }
    }

    /**
     * Result failures report code 5000 with the throwable's message, or "Unknown" when there is
     * none.
     */
    override fun onResultError(error: Throwable?) {
        val cause = error?.message ?: "Unknown"
        Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::getAIGCResultFailure, cause=$cause")
        reportError(5000, cause)
    }

    override fun onResultFailure(e: Throwable?) {
        val cause = e?.message ?: "Unknown"
        Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::getAIGCResultFailure, cause=$cause")
        reportError(5000, cause)
    }

    /**
     * handleNetworkError, given 100000, turns the throwable into the code and message reported
     * here.
     */
    override fun onRequestFailure(t: Throwable?) {
        Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->requestAIGCFailure, throwable = $t")
        val error = handleNetworkError(100000, t)
        reportError(error.code, error.message)
    }

    /**
     * A 200 body with data starts polling: its taskId becomes requestId, stage 4 is reported and
     * the first poll is queued after pollIntervalMs. Other bodies report the body code plus
     * 320000, so 401 gives 320401 and 200 without data gives 320200; with no body the code is
     * 5000.
     */
    override fun onRequestSuccess(response: Response<AIGCBabyPredictResult>?) {
        val body = response?.body()
        if (body != null && body.c == 200 && body.d != null) {
            //Start query result runnable
            lastPollTime = System.currentTimeMillis()
            requestId = body.d.taskId
            if (requestId != null) {
                maxCount = 4
                callback?.invoke(maxCount, this)
                mTaskListener?.onTaskStarted(this)
                mainHandler.sendEmptyMessageDelayed(101, pollIntervalMs)
            }
        } else {
            val cause = when {
                response == null -> "response=null"
                response.body() == null -> "body=null, code=${response.code()}, msg=${response.message()}"
                body?.d == null -> "code=${body?.c}, d=null, msg=${body?.m}"
                else -> "code=${body.c}, msg=${body.m}"
            }
            Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->getAIGCResultSuccess, cause=$cause")
            reportError(if (body != null) body.c + 320000 else 5000, cause)
        }
    }

    /**
     * Handles each poll. success with URLs stops the tick and either downloads or finishes at 100;
     * success without URLs and fail both report 323000. Any other status clears the queued poll
     * and queues exactly one more after pollIntervalMs.
     */
    override fun onResultResponse(response: Response<AIGCBabyPredictResult>?) {
        val body = response?.body()
        if (body != null && body.c == 200 && body.d != null) {
            val cause = "c=200, status=${body.d.taskStatus}, msg=${body.m}"
            when (body.d.taskStatus) {
                "success" -> if (body.d.responseUrls?.isNotEmpty() == true) {
                    mainHandler.removeMessages(100)
                    downloadStartProgress = currentProgress
                    Logger.debug("BabyPredictTaskV2", "BabyPredictTaskV2::getAIGCResultSuccess output = " + body.d.responseUrls)
                    // Every returned URL is kept in failedItems, but only the first is reported
                    // and downloaded.
                    failedItems.addAll(body.d.responseUrls)
                    mTaskListener?.onResultUrlChanged(body.d.responseUrls[0])
                    if (autoDownload) {
                        downloadSwapFace(body.d.responseUrls[0])
                    } else {
                        currentProgress = 100f
                        mTaskListener?.onProgressUpdate(currentProgress)
                        mTaskListener?.onIdle()
                        release()
                    }
                } else {
                    Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->getAIGCResultSuccess, cause=$cause")
                    // Clears every queued tick and poll before reporting.
                    mainHandler.removeCallbacksAndMessages(null)
                    reportError(323000, cause)
                }

                "fail" -> {
                    Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->getAIGCResultSuccess, cause=$cause")
                    mainHandler.removeCallbacksAndMessages(null)
                    reportError(323000, body.d.taskReason)
                }

                else -> {
                    Logger.debug("BabyPredictTaskV2", "BabyPredictTaskV2::getAIGCResultSuccess, result = $cause")
                    //Poll again
                    mainHandler.removeMessages(101)
                    mainHandler.sendEmptyMessageDelayed(101, pollIntervalMs)
                }
            }
        } else {
            val cause = when {
                response == null -> "response=null"
                response.body() == null -> "body=null, code=${response.code()}, msg=${response.message()}"
                body?.d == null -> "code=${body?.c}, d=null, msg=${body?.m}"
                else -> "code=${body.c}, msg=${body.m}"
            }
            Logger.error("BabyPredictTaskV2", "BabyPredictTaskV2::Error! fun->getAIGCResultSuccess, cause=$cause")
            reportError(if (body != null) body.c + 320000 else 5000, cause)
        }
    }

    /**
     * Does nothing once maxCount is above 0, so a task submits only once, and never again after
     * release sets stage 8. The checks run in this order: exactly two images, outputPath when
     * autoDownload is set, stage between 1 and 4, then that every image exists.
     */
    override fun submit(request: AiFaceRequestParam) {
        val srcImgPaths = srcImagesPath
        val token = traceId
        val businessId = stage
        val resultType = status
        if (maxCount > 0) {
            return
        }

        if (srcImgPaths.size != 2) {
            reportError(31801, "invalid parameter image count must be 2")
            return
        }

        if (autoDownload) {
            if (outputPath.isNullOrEmpty()) {
                reportError(31100, "invalid parameter")
                return
            } else {
                // Only one trailing separator is removed, because the save path inserts its own
                // separator after outputPath.
                if (outputPath!!.endsWith(File.separator)) {
                    outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
                }
            }
        }

        if (businessId.toInt() < 1 || businessId.toInt() > 4) {
            reportError(31800, "invalid parameter skinType(must 1 <= skinType <= 4)")
            return
        }
        //check if source images exist
        val imagePaths = srcImgPaths
        for (path in imagePaths) {
            if (!File(path).exists()) {
                reportError(
                    31500,
                    "invalid parameter image does not exist!"
                )
                return
            }
        }

        isRunning = false
        history.clear()
        history.addAll(srcImgPaths)
        // The service callback must be set before the coroutine starts, so that upload and request
        // responses reach this task.
        mService.setCallback(this)
        tempFiles.clear()

        if (!progressAnimator.isStarted()) {
            progressAnimator.start()
        }

        //Start task
        CoroutineScope(Dispatchers.IO).launch {
            startTask(srcImgPaths, request, token, businessId, resultType)
        }
    }

    override fun start3() = release()

    fun release() {
        // Running this a second time does nothing. Once mTaskListener is null, later reportError
        // calls still clear messages but report nothing.
        if (maxCount == 8) {
            //already killed
            return
        }
        // Stops the animator, every queued tick and poll, and both pending runnables, then
        // detaches this task from the service.
        progressAnimator.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        pendingSubmit = null
        pendingTick = null
        mService.setCallback(null)
        mTaskListener = null
        // Stage 8 makes submit, the checks in startTask and any second release return early.
        maxCount = 8
        callback?.invoke(maxCount, this)
        downloadedPairs.clear()
        lastPollTime = 0L
    }

    /**
     * Only cancels queued messages and marks stage 7. It leaves the listener and the service
     * callback in place and never lowers stage 8.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7 //cancelled
            callback?.invoke(maxCount, this)
        }
    }

    /**
     * Must run before submit: it sets mService, which is lateinit, along with every value that
     * submit validates.
     */
    fun configure(
        service: BabyPredictServerV2,
        srcImagesPath: List<String>,
        token: String,
        skinType: String,
        gender: String,
        templateId: String,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int
    ) {
        // submit and startTask read these fields back under other names: skinType as stage, gender
        // as status, templateId as taskId, userid as cacheKey, saveDir as outputPath, signKey as
        // signature.
        this.mService = service
        this.srcImagesPath.clear()
        this.srcImagesPath.addAll(srcImagesPath)
        this.traceId = token
        this.stage = skinType
        this.status = gender
        this.taskId = templateId
        this.cacheKey = userid
        this.userLevel = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        this.outputPath = saveDir
        this.signature = signKey

    }

    /**
     * Drops the tick and the poll, reports the failure to the listener, then releases the task.
     */
    fun reportError(code: Int, msg: String?) {
        mainHandler.removeMessages(100)
        mainHandler.removeMessages(101)
        mTaskListener?.onTaskFailed(code, msg)
        release()
    }
}
