/*
 * Runs one live-portrait job from start to finish. It checks the input images, compresses them or
 * reuses cached copies, uploads those with no cached URL, and asks the service to create a task.
 * It then polls that task on the main handler until success, failure or timeout, and can download
 * the resulting video. The class is the service's TaskCallback, so each network reply arrives in
 * an on...Response or on...Failure method that advances the stage number kept in maxCount and
 * reports it to progressListener and stateListener. Every path that ends the job runs start3, and
 * init must run before start because start calls mService.
 */
package com.cydelor.ai.liveportrait

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils
import java.io.File

/**
 * Two handler message types drive the phase after task creation: MSG_TYPE_REQUEST ticks simulated
 * progress and MSG_TYPE_RESULT polls the task. Both are dispatched in onMessage.
 */
class LivePortraitTask(mContext: Context) : BaseFaceTask(mContext), TaskCallback {

    companion object {
        private const val TAG = "LivePortraitTask"
        /**
         * Compared with the time elapsed since lastRequestTime before each poll; once exceeded the
         * job ends with error 32900.
         */
        private const val TIMEOUT = 87000000L
        private const val MSG_TYPE_REQUEST = 100
        private const val MSG_TYPE_RESULT = 101
    }

    override val taskType: Int
        get() = 4

    private val appContext: Context
    private lateinit var mService: LivePortraitServer

    /**
     * Each pair is (cache key, URL) in the same order as compressedImages. An empty URL marks an
     * image still waiting for upload, and onUploadResponse fills these slots in order.
     */
    private val faceImagePairs = ArrayList<Pair<String, String>>()
    /**
     * Same shape as faceImagePairs; the first non-empty URL here is sent as the maskUrl header
     * when the task is created.
     */
    private val maskPairs = ArrayList<Pair<String, String>>()

    private var downloadCount = 0
    private var taskCount = 0
    /**
     * Set when the task is created and used as the base for the TIMEOUT check; start3 resets it to
     * 0.
     */
    private var lastRequestTime = 0L
    /**
     * Progress value captured when the task succeeds; download progress is scaled from here up to
     * 100.
     */
    private var progressBase = 0f
    /**
     * Ceiling for simulated ticks and divisor of the tick delay; init lowers it to 90 when
     * auto-download is on, so the download phase can fill the rest of the bar.
     */
    private var progressLimit = 95
    /**
     * Tick delay is estimatedDuration / progressLimit / 5 in integer math: with 30000 and 95 that
     * is 315 / 5 = 63 ms. Each tick adds 0.2, so 475 ticks of 63 ms cover 0..95 in about 30 s.
     */
    private var estimatedDuration = 0L
    private val downloadStates = HashMap<String, Int>()
    /**
     * Receives the current stage number (maxCount) each time it changes, together with this task.
     */
    var callback: ((Int, LivePortraitTask) -> Unit)? = null
    private var isRetryable = false
    private val srcImagesPath = ArrayList<String>()
    private val compressedImages = ArrayList<File>()

    /**
     * While true, handler messages are not acted on; only the latest action of each type is kept
     * in the pending fields below.
     */
    private var isDeferred = false
    var pendingJobId: String? = null
    private var pendingPollTask: Runnable? = null
    private var pendingProgressTask: Runnable? = null

    init {
        appContext = mContext
    }

    /**
     * The arguments go into base fields under other names: saveDir becomes outputPath (the download
     * directory), templateid becomes taskId, userid becomes cacheKey, signKey becomes signature,
     * userLevel becomes retryCount, token becomes userToken, modelId becomes sourcePath and ifFace
     * becomes isRetryable. All of
     * them are used in later service calls.
     */
    fun init(
        templateid: String, service: LivePortraitServer, autoDownload: Boolean, downloader: Downloader?,
        saveDir: String?, userid: String, signKey: String, userLevel: Int, token: String, modelId: String, ifFace: Boolean
    ) {
        this.taskId = templateid
        this.mService = service
        this.cacheKey = userid
        this.retryCount = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        this.progressLimit = if (autoDownload) 90 else 95
        this.outputPath = saveDir
        this.signature = signKey
        this.userToken = token
        this.sourcePath = modelId
        this.isRetryable = ifFace
        this.mService.setCallback(this)
    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // Proceeds only while maxCount is zero or below; every stage set here is positive,
        // including the 8 left by start3, so a started or torn-down instance ignores the call.
        if (maxCount > 0) return
        if (autoDownload) {
            // Auto-download needs outputPath as a target directory. A trailing separator is trimmed
            // because downloadVideo adds one: "/a/b/" becomes "/a/b", then "/a/b/<millis>.mp4".
            if (TextUtils.isEmpty(this.outputPath)) {
                handleError(31100, "invalid parameter", true)
                return
            }
            if (this.outputPath!!.endsWith(File.separator)) {
                this.outputPath = this.outputPath!!.substring(0, this.outputPath!!.length - 1)
            }
        }

        val images = aiFaceRequestParam.images
        if (images == null || images.isEmpty()) {
            handleError(31500, "invalid parameter", true)
            return
        }

        // Every path must exist before any work starts; one missing file aborts the whole run with
        // 31500.
        for (path in images) {
            val file = File(path)
            if (!file.exists()) {
                handleError(31500, "invalid parameter", true)
                return
            }
        }

        isRunning = false
        srcImagesPath.clear()
        srcImagesPath.addAll(images)
        mService.setCallback(this)
        compressedImages.clear()

        // Compression, cache lookups and file hashing run on the IO dispatcher, so the listener
        // callbacks made in this block also come from that background thread.
        CoroutineScope(Dispatchers.IO).launch {

            // compressedImages starts as the original files; each entry is then replaced by a
            // compressed or cached copy at the same index.
            for (i in srcImagesPath.indices) {
                compressedImages.add(File(srcImagesPath[i]))
            }

            maxCount = 1
            callback?.invoke(maxCount, this@LivePortraitTask)
            mTaskListener?.onStart()

            // Stage 8 means start3 already ran, for example through reset, so the coroutine stops
            // here; the same check repeats after compression.
            if (maxCount == 8) return@launch

            for (i in 0..compressedImages.size - 1) {
                val file = synchronized(compressedImages) { compressedImages.getOrNull(i) } ?: return@launch
                if (!FileUtils.exists(file)) {
                    handleError(31600, "file does not exist!", true)
                    return@launch
                }
                // The compression cache is keyed by the MD5 of the source path string, not the
                // file contents; a file modified after its copy was made is compressed again.
                val cacheCompress = CacheUtils.getCache(
                    appContext,
                    CacheUtils.getStringMd5(srcImagesPath[i]),
                    BaseModel.CacheCompressData::class.java
                )
                if (cacheCompress != null) {

                    Logger.debug(
                        TAG,
                        " compress has cache:${cacheCompress.path},md5:${
                            CacheUtils.getStringMd5(
                                srcImagesPath[i]
                            )
                        }"
                    )
                    if (File(cacheCompress.path).exists()) {
                        Logger.debug(TAG, " compress file is exists：${cacheCompress.path}")
                    } else {
                        Logger.debug(TAG, " compress file not found：${cacheCompress.path}")
                    }
                } else {
                    Logger.debug(
                        TAG,
                        " compress no cache:,md5:${CacheUtils.getStringMd5(srcImagesPath[i])}"
                    )
                }
                // a cached compressed copy is reused for 12 hours unless the source changed since
                if (cacheCompress == null || System.currentTimeMillis() - cacheCompress.t >= 43200000L || TextUtils.isEmpty(
                        cacheCompress.path
                    ) || !File(cacheCompress.path).exists()
                    || File(srcImagesPath[i]).lastModified() > cacheCompress.t
                ) {
                    // A stale or broken entry is removed before recompressing, and the new copy is
                    // stored with the current time so it starts a fresh reuse window.
                    cacheCompress?.let {
                        Logger.debug(TAG, "expire,delete compress file")
                        CacheUtils.removeCache(appContext, CacheUtils.getStringMd5(srcImagesPath[i]))
                    }
                    // Scales to the requested width and height and encodes as JPEG, limited to
                    // maxFileSize.
                    val compressedImage = Compressor.compress(appContext, file) {
                        addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(aiFaceRequestParam.fileSize)
                    }
                    synchronized(compressedImages) {
                        if (i < compressedImages.size) {
                            compressedImages[i] = compressedImage
                        }
                    }
                    CacheUtils.putCache(
                        appContext,
                        CacheUtils.getStringMd5(srcImagesPath[i]),
                        BaseModel.CacheCompressData(
                            compressedImage.absolutePath,
                            CacheUtils.getStringMd5(srcImagesPath[i]),
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(
                        TAG,
                        " compress add image path:${compressedImage.absolutePath},md5:${
                            CacheUtils.getStringMd5(
                                srcImagesPath[i]
                            )
                        }"
                    )
                } else {
                    Logger.debug(TAG, "find compress image")
                    synchronized(compressedImages) {
                        if (i < compressedImages.size) {
                            compressedImages[i] = File(cacheCompress.path)
                        }
                    }
                }


            }

            if (maxCount == 8) return@launch
            // The listener may swap in a file per index: entry i replaces compressedImages[i] only
            // when it is non-blank and exists, otherwise the compressed copy stays.
            val checkedPaths = mTaskListener?.onCompressedPaths(compressedImages.map { it.absolutePath }.toMutableList())
            if (checkedPaths != null) {
                for (i in 0..checkedPaths.size - 1) {
                    if (!TextUtils.isEmpty(checkedPaths[i])) {
                        val checkedFile = File(checkedPaths[i])
                        if (checkedFile.exists()) {
                            compressedImages[i] = checkedFile
                        }
                    }
                }
            }

            val uploadFiles = ArrayList<Pair<String, String>>()
            for (file in compressedImages) {
                // URL cache keys use the MD5 of the file contents plus "_fusion", which keeps them
                // apart from the path-keyed compression cache. An entry with an empty url counts
                // as a miss.
                val md5 = CacheUtils.getFileMd5(file) + "_fusion"
                val cache =
                    CacheUtils.getCache(appContext, md5, BaseModel.CacheData::class.java)
                if (cache == null || System.currentTimeMillis() - cache.t >= 43200000L || TextUtils.isEmpty(
                        cache?.url
                    )
                ) {
                    cache?.let {
                        CacheUtils.removeCache(appContext, md5)
                    }
                    // Uploaded files and empty-URL pairs are added in the same order, which
                    // onUploadResponse relies on when it fills URLs in sequence.
                    uploadFiles.add(Pair(md5, file.absolutePath))
                    faceImagePairs.add(Pair(md5, ""))
                } else {
                    faceImagePairs.add(Pair(md5, cache.url))
                }
            }

            pendingJobId = null
            maskPairs.clear()

            if (uploadFiles.size > 0) {
                // Each part uses the form field "files" and the cache key. If any file's part
                // creation throws NullPointerException, or no part is made, the job ends with
                // 31700.
                val fileParts = ArrayList<MultipartBody.Part>()
                for ((md5, path) in uploadFiles) {
                    try {
                        val multiPartFile = CacheUtils.createFilePart(path, "files", md5)
                        fileParts.add(multiPartFile)
                    } catch (ignore: NullPointerException) {
                        Log.e(TAG, "LivePortraitTask::Error! fun->requestAIGC params error, finish")
                        handleError(31700, "internal error!", true)
                        return@launch
                    }
                }
                if (fileParts.isEmpty()) {
                    Log.e(TAG, "LivePortraitTask::Error! fun->requestAIGC params error, finish")
                    handleError(31700, "internal error!", true)
                    return@launch
                }
                // Stage 2: the upload result arrives in onUploadResponse.
                maxCount = 2
                callback?.invoke(maxCount, this@LivePortraitTask)
                mTaskListener?.onFilePaths(srcImagesPath, compressedImages.map { it.absolutePath }.toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                mService.uploadImages(appContext, cacheKey, signature.orEmpty(), fileParts)
            } else {
                // Every image already has a cached URL, so upload is skipped and the task is
                // created at stage 3 with the URLs in image order.
                maxCount = 3
                callback?.invoke(maxCount, this@LivePortraitTask)
                mTaskListener?.onPathGroups(
                    srcImagesPath,
                    compressedImages.map { it.absolutePath }.toMutableList(),
                    faceImagePairs.map { it.second }.toMutableList()
                )
                val dirextFromCacheMask = maskPairs.map { it.second }.getOrNull(0)
                Logger.debug(TAG, "mask used to create task directly= $dirextFromCacheMask")
                if (!TextUtils.isEmpty(dirextFromCacheMask)) {
                    headers["maskUrl"] = dirextFromCacheMask!!
                }

                // sourcePath!! requires init to have been given a modelId.
                mService.createLivePortraitTask(
                    appContext,
                    cacheKey,
                    signature.orEmpty(),
                    faceImagePairs.map { it.second },
                    retryCount,
                    userToken.orEmpty(),
                    sourcePath!!,
                    isRetryable
                )
            }
        }
    }

    override fun startByJobId(jobId: String, progress: Float) {}

    /**
     * Shared teardown, guarded so that it runs once. It removes every pending handler message,
     * unregisters this task from the service, detaches the state listener and sets stage 8, which
     * the coroutine checks. srcImagesPath is left unchanged.
     */
    override fun start3() {
        if (maxCount == 8) {
            return
        }
        mainHandler.removeCallbacksAndMessages(null)
        pendingPollTask = null
        pendingProgressTask = null
        mService.setCallback(null)
        assignStateListener(null)
        maxCount = 8
        callback?.invoke(maxCount, this)
        faceImagePairs.clear()
        maskPairs.clear()
        synchronized(compressedImages) { compressedImages.clear() }
        lastRequestTime = 0L
        taskCount = 0
        downloadCount = 0
        downloadStates.clear()
    }

    override fun onCreateFailure(e: Throwable?) {
        Log.e(TAG, "LivePortraitTask::Error! fun->requestAIGCFailure, throwable = $e")
        // Transport failures of task creation are mapped through handleNetworkError with base
        // 200000.
        val error = handleNetworkError(200000, e)
        handleError(error.code, error.message, true)
    }

    override fun onCreateResponse(response: Response<LivePortraitResponse>?) {
        // Once the task has started (stage 4 or later), repeated or late creation replies are
        // ignored.
        if (maxCount >= 4) return
        val body = response?.body()
        if (body != null) {
            val data = body.d
            if (body.c == 200 && data != null && data.taskId != null) {
                // Starts the TIMEOUT clock and enables the 5000 retry path in handleError through
                // isEnabled.
                lastRequestTime = System.currentTimeMillis()
                requestId = data.taskId
                if (requestId != null) {
                    isEnabled = true
                    maxCount = 4
                    callback?.invoke(maxCount, this)
                    mTaskListener?.onTaskStarted(this)
                    // Starts both loops: progress ticks paced for a 30 s estimate, and the first
                    // poll after 10 s.
                    setEstimatedDuration(30000L)
                    mainHandler.sendEmptyMessageDelayed(
                        MSG_TYPE_REQUEST, estimatedDuration / progressLimit / 5
                    )
                    mainHandler.sendEmptyMessageDelayed(MSG_TYPE_RESULT, 10000L)
                }
            } else {
                var row: String?
                if (data == null) {
                    row = "code=${body.c}, d=null, msg=${body.m}"
                } else if (data.taskId == null) {
                    row = "code=${body.c}, jobId=null, msg=${body.m}"
                } else {
                    row = "code=${body.c}, jobId=$data, msg=${body.m}"
                }
                Log.e(TAG, "LivePortraitTask::Error! fun->requestAIGCSuccess, cause=$row")

                // Service codes other than 3042 are offset by 220000, so c=500 becomes 220500.
                when (body.c) {
                    3042 -> {
                        handleError(3042, row, true)
                    }

                    else -> {
                        handleError(body.c + 220000, row, true)
                    }
                }
            }
        } else {
            // No body: the HTTP code is offset by 210000, so 404 becomes 210404, and a null
            // response gives 210000.
            var row: String?
            var code: Int
            if (response == null) {
                code = 0
                row = "response=null"
            } else if (response.body() == null) {
                code = response.code()
                row = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                code = response.code()
                row = "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "LivePortraitTask::Error! fun->requestAIGCSuccess, case=$row")
            handleError(code + 210000, row, true)
        }
    }

    /**
     * Reschedules itself only while progress is below progressLimit, so the simulated bar stops at
     * the ceiling until a result or download moves it.
     */
    private fun scheduleProgressTick() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < progressLimit) {
            mainHandler.sendEmptyMessageDelayed(
                MSG_TYPE_REQUEST, estimatedDuration / progressLimit / 5
            )
        }
    }

    /**
     * When requestId or cacheKey is empty, no query is sent and no further poll is scheduled from
     * here.
     */
    private fun pollResult() {
        if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(cacheKey)) {
            mService.queryLivePortraitTask(appContext, cacheKey, requestId!!, signature.orEmpty())
        }
    }

    override fun onResultResponse(response: Response<LivePortraitResponse>?) {
        val body = response?.body()
        if (body != null) {
            val data = body.d
            if (body.c == 200 && data != null) {
                // Any valid reply resets mode, so the 5000 retry budget counts only consecutive
                // failures. The lower 10 s estimate speeds the ticks to 10000/95/5 = 21 ms.
                mMode = 0
                setEstimatedDuration(10000L)
                val row = "c=200, status=${data.taskStatus}, msg=${body.m}"
                when (data.taskStatus) {
                    "success" -> {
                        // Simulated ticks stop, and the current value becomes the base that the
                        // download maps onto.
                        mainHandler.removeMessages(MSG_TYPE_REQUEST)
                        progressBase = currentProgress
                        Log.d(TAG, "$TAG::getAIGCResultSuccess output = $data")

                        if (autoDownload) {
                            downloadCount++
                            downloadVideo(data.videoUrl)
                        } else {
                            // Without auto-download the job completes at 100 here and tears itself
                            // down.
                            currentProgress = 100f
                            mTaskListener?.onProgressUpdate(currentProgress)
                            mTaskListener?.onIdle()
                            start3()
                        }
                    }

                    "fail" -> {
                        Log.e(TAG, "LivePortraitTask::Error! fun->getAIGCResultSuccess, cause=$row")
                        // A failed task clears both loops before reporting 323000.
                        mainHandler.removeCallbacksAndMessages(null)
                        handleError(323000, data.taskStatus, true)
                    }

                    else -> {
                        Log.d(TAG, "$TAG::getAIGCResultSuccess, result = $row")
                        // Still running: any queued poll is removed first so only one poll is
                        // pending, then the next one is set 5 s later.
                        mainHandler.removeMessages(MSG_TYPE_RESULT)
                        mainHandler.sendEmptyMessageDelayed(MSG_TYPE_RESULT, 5000L)
                    }
                }
            } else {
                val row: String?
                if (data == null) {
                    row = "code=${body.c}, d=null, msg=${body.m}"
                } else {
                    row = "code=${body.c}, msg=${body.m}"
                }
                Log.e(TAG, "LivePortraitTask::Error! fun->getAIGCResultSuccess, cause=$row")

                // Codes other than 3036 are offset by 320000.
                when (body.c) {
                    3036 -> {
                        handleError(3036, row, true)
                    }

                    else -> {
                        handleError(body.c + 320000, row, true)
                    }
                }
            }
        } else {
            val row: String?
            if (response == null) {
                row = "response=null"
            } else if (response.body() == null) {
                row = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                row = "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "LivePortraitTask::Error! fun->getAIGCResultSuccess, cause=$row")
            // A missing body becomes 5000, which handleError may retry instead of ending the job.
            handleError(5000, row, true)
        }
    }

    override fun onResultFailure(throwable: Throwable?) {
        // A failed poll is simply queued again after 5 s, with no count; only the TIMEOUT check in
        // onMessage limits these retries.
        setEstimatedDuration(10000L)
        mainHandler.sendEmptyMessageDelayed(
            MSG_TYPE_RESULT,
            5000L
        )
    }

    /**
     * Also forwards the new estimate to the state listener so the UI can show it.
     */
    private fun setEstimatedDuration(duration: Long) {
        estimatedDuration = duration
        mTaskListener?.onElapsed(duration)
    }

    private fun downloadVideo(url: String) {
        downloadStates[url] = 0
        Log.d(TAG, "$TAG::download video url=$url")
        // File name is the current time in milliseconds with .mp4, placed under the jobId
        // directory.
        val path = "${System.currentTimeMillis()}.mp4"
        val realPath = "${outputPath}${File.separator}$path"
        maxCount = 5
        callback?.invoke(maxCount, this)
        // downloader!! requires a downloader whenever autoDownload is set.
        downloader!!.download(url, realPath, object : DownloadListener {
            override fun onStart() {
                mTaskListener?.onDownloadStart(url)
            }

            override fun onProgress(progress: Int) {
                // Maps the download percent into the range left above progressBase: base 60 at 50%
                // gives 60 + 50 * 40 / 100 = 80.
                this@LivePortraitTask.currentProgress =
                    progressBase + progress * (100 - progressBase) / 100.0f
                mTaskListener?.onProgressUpdate(this@LivePortraitTask.currentProgress)
            }

            override fun onFinish(savePath: String?) {
                // An empty save path is treated as a failure with code -9.
                if (TextUtils.isEmpty(savePath)) {
                    onDownloadFailure(-9, "save failed!")
                } else {
                    Log.d(TAG, "$TAG::download save path=$savePath")
                    maxCount = 6
                    callback?.invoke(maxCount, this@LivePortraitTask)
                    currentProgress = 100f
                    mTaskListener?.onProgressUpdate(currentProgress)
                    mTaskListener?.onDownloadComplete(savePath)
                    // Stage 6: the saved video path is kept in userId before the finish callback
                    // and teardown.
                    resultSavePath = savePath
                    mTaskListener?.onIdle()
                    start3()
                }
            }

            override fun onDownloadFailure(code: Int, errMsg: String?) {
                val msg = errMsg ?: "Unknown"
                Log.e(
                    TAG,
                    "$TAG::Error! fun->downloadVideo, download video failure, msg=$msg"
                )
                // Download errors pass the downloader's own code through unchanged.
                handleError(code, msg, true)
            }
        })
    }

    override fun onRequestFailure(throwable: Throwable?) {
        Log.e(TAG, "$TAG::Error! fun->requestAIGCFailure, throwable = $throwable")
        // Mapped with base 100000, apart from the 200000 used for creation failures.
        val error = handleNetworkError(100000, throwable)
        handleError(error.code, error.message, true)
    }

    /**
     * Central error exit: all shown callers pass true, so onError is always reported before
     * start3.
     */
    private fun handleError(errorCode: Int, errorMsg: String, isDownloadError: Boolean) {
        // 5000: result query failed, retried up to two times once the task is created
        if (errorCode == 5000) {
            // isEnabled is set only once a task exists, so a 5000 before creation ends the job at
            // once.
            if (mMode < 2 && isEnabled) {
                mainHandler.removeMessages(MSG_TYPE_RESULT)
                mainHandler.sendEmptyMessageDelayed(MSG_TYPE_RESULT, 5000L)
                mMode++
            } else {
                mainHandler.removeMessages(MSG_TYPE_REQUEST)
                mainHandler.removeMessages(MSG_TYPE_RESULT)
                if (isDownloadError) {
                    mTaskListener?.onTaskFailed(errorCode, errorMsg)
                }
                start3()
            }
        } else {
            mainHandler.removeMessages(MSG_TYPE_REQUEST)
            mainHandler.removeMessages(MSG_TYPE_RESULT)
            if (isDownloadError) {
                mTaskListener?.onTaskFailed(errorCode, errorMsg)
            }
            start3()
        }
    }

    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (body != null) {
            val data = body.d
            // Each returned URL fills the first empty slot in faceImagePairs, or in maskPairs if
            // none is left there, and is cached with the current time. URLs must therefore come
            // back in upload order, and URLs beyond the empty slots are dropped.
            if (body.c == 200 && !data.isNullOrEmpty()) {
                for (urls in data) {
                    var populated = false

                    for (i in faceImagePairs.indices) {
                        val pair = faceImagePairs[i]
                        if (TextUtils.isEmpty(pair.second)) {
                            val md5 = pair.first
                            faceImagePairs[i] = Pair(md5, urls)
                            CacheUtils.putCache(
                                appContext,
                                md5,
                                BaseModel.CacheData(urls, md5, System.currentTimeMillis())
                            )
                            populated = true
                            break
                        }
                    }
                    if (!populated) {
                        for (i in maskPairs.indices) {
                            val maskPair = maskPairs[i]
                            if (TextUtils.isEmpty(maskPair.second)) {
                                val md5 = maskPair.first
                                maskPairs[i] = Pair(md5, urls)
                                Logger.debug(
                                    TAG,
                                    "Cache mask, md5= $md5 , url=$urls"
                                )
                                CacheUtils.putCache(
                                    appContext,
                                    md5,
                                    BaseModel.CacheData(urls, md5, System.currentTimeMillis())
                                )
                                break
                            }
                        }
                    }
                }

                // Same creation step as the all-cached path in start, now with the uploaded URLs.
                maxCount = 3
                callback?.invoke(maxCount, this)
                mTaskListener?.onPathGroups(
                    srcImagesPath,
                    compressedImages.map { it.absolutePath }.toMutableList(),
                    faceImagePairs.map {
                        it.second
                    }.toMutableList()
                )
                val dirextFromMaskCache = maskPairs.map { it.second }.getOrNull(0)
                Logger.debug(TAG, "mask used to create task upload done = $dirextFromMaskCache")
                if (!TextUtils.isEmpty(dirextFromMaskCache)) {
                    headers["maskUrl"] = dirextFromMaskCache!!
                }
                mService.createLivePortraitTask(
                    appContext,
                    cacheKey,
                    signature.orEmpty(),
                    faceImagePairs.map { it.second },
                    retryCount,
                    userToken.orEmpty(),
                    sourcePath!!,
                    isRetryable
                )
            } else {
                val row: String?
                if (data == null) {
                    row = "code=${body.c}, body.d(url)=null, msg=${body.m}"
                } else {
                    row = "code=${body.c}, msg=${body.m}"
                }
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", row)
                Log.e(
                    TAG,
                    "LivePortraitTask::Error! fun->uploadFaceImageSuccess, cause= $row"
                )
                // Service codes are offset by 120000 and HTTP-level failures below by 110000.
                handleError(body.c + 120000, row, true)
            }
        } else {
            val code: Int
            val row: String?
            if (response == null) {
                code = 0
                row = "response=null"
            } else if (response.body() == null) {
                code = response.code()
                row = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                code = response.code()
                row = "code=${response.code()}, msg=${response.message()}"
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", row)
            Log.e(TAG, "LivePortraitTask::Error! fun->uploadFaceImageSuccess, case=$row")
            handleError(code + 110000, row, true)
        }
    }

    override fun reset() {
        // Resetting is the same teardown used on finish and error.
        start3()
    }

    override fun onMessage(msg: Message) {

        when (msg.what) {
            MSG_TYPE_REQUEST -> {
                // While deferred, only the newest tick is kept as a runnable; earlier ones are
                // replaced.
                if (isDeferred) {
                    pendingProgressTask = Runnable { scheduleProgressTick() }
                } else {
                    scheduleProgressTick()
                }
            }

            MSG_TYPE_RESULT -> {
                // The timeout is checked before every poll, including deferred ones, so a stalled
                // task ends even when polls keep failing.
                if (System.currentTimeMillis() - lastRequestTime > TIMEOUT) {
                    handleError(32900, "timeout", true)
                } else if (isDeferred) {
                    pendingPollTask = Runnable { pollResult() }
                } else {
                    pollResult()
                }
            }
        }
    }
}
