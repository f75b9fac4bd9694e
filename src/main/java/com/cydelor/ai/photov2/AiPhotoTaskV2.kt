/*
 * Runs one AI photo job end to end: checks the inputs, compresses and uploads the images (reusing
 * cached results younger than 12 hours), creates the remote task, polls for its result and can
 * download the outputs. Control moves from submit through a background coroutine into
 * AiPhotoServer calls, whose results come back through onUploadResponse,
 * onCreateAiPhotoTaskResponse and onQueryAiPhotoTaskResponse. Timed work runs through mainHandler messages
 * 100 (progress tick) and 101 (result query), which onMessage dispatches. The inherited maxCount
 * is the stage code sent to callback (1 preparing, 2 uploading, 3 photos ready, 4
 * submitted, 5 downloading, 6 downloaded, 7 reset, 8 finished). setUp must run before submit, and
 * every ending path goes through start3, which detaches the listeners and clears shared state.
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
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.aigc.UrlData
import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.image2video.PictureDetectResponse
import com.cydelor.ai.photo.CreateModelResult
import com.cydelor.ai.photo.CreateModelResultList
import com.cydelor.ai.photo.FaceKeyTaskBean
import com.cydelor.ai.photo.FaceKeyResultBean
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
 * Implements AiPhotoCallback so that it receives its own service results. Many base-class fields
 * hold the values that setUp assigns to them, so read setUp before relying on a field's name.
 */
class AiPhotoTaskV2(private val mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {

    private lateinit var mService: AiPhotoServer
    /**
     * Cap for the simulated progress ticks. setUp sets it to 90 when downloads follow and to 95
     * otherwise, which leaves the rest of the bar for downloading or completion.
     */
    private var maxProgress = 90
    /**
     * Number of downloads started for the current result. downloadVideo compares it with
     * finishedDownloadCount to tell when every output has been saved.
     */
    var totalDownloadCount = 0

    var finishedDownloadCount = 0

    /**
     * Progress value at the moment the result succeeds. Download progress is scaled into the range
     * between this value and 100.
     */
    private var progressBeforeDownload = 0f

    // 请求到结果后的等待时长
    private var waitTimeMs = 0L

    /**
     * 300000 ms, measured from requestStartTime. It is checked only when a result query (message
     * 101) fires.
     */
    private val timeoutMs = 5 * 60 * 1000L // 5 minutes in milliseconds
    /**
     * Set when the server accepts the job and cleared to 0 in start3.
     */
    private var requestStartTime = 0L

    // 上传到服务器后的图片路径
    private val faceImagePairs = arrayListOf<Pair<String, String>>()
    /**
     * Like faceImagePairs, holds (cache key, URL) pairs in which an empty URL marks a slot that is
     * still waiting for an upload result. Only the first mask URL is used, as the maskUrl header.
     */
    private val maskPairs = arrayListOf<Pair<String, String>>()
    /**
     * Called with the stage code (maxCount) each time it changes, together with this task.
     */
    var callback: ((progress: Int, task: AiPhotoTaskV2?) -> Unit)? = null
    private val history = ArrayList<String>()
    private var traceId = ""
    var uploadTag: String? = null
    /**
     * While true, onMessage stores the next poll in deferredProgressTask or deferredResultTask
     * instead of running it.
     */
    private var isPaused = false
    private var deferredResultTask: Runnable? = null
    private var deferredProgressTask: Runnable? = null
    /**
     * Last download percent for each output URL. downloadVideo averages these values to get the
     * overall progress.
     */
    val progressMap = HashMap<String, Int>()

    /**
     * Copies the parameters into base fields: templateid→taskId, loraId→userToken,
     * userid→cacheKey, userLevel→retryCount, autoDownload→autoDownload, saveDir→outputPath,
     * signKey→signature, token→traceId. Later code reads only these fields, so autoDownload true means
     * the outputs are downloaded into outputPath. It must run before submit, because mService is
     * lateinit.
     */
    fun setUp(
        templateid: String,
        service: AiPhotoServer,
        loraId: String?,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String,
    ) {

        this.taskId = templateid
        this.mService = service
        this.userToken = loraId
        this.cacheKey = userid
        this.retryCount = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        maxProgress = if (autoDownload) 90 else 95
        this.outputPath = saveDir
        this.signature = signKey
        this.traceId = token
    }

    override fun onCreatePictureDetectTaskResponse(response: Response<Image2VideoResponse>?) {

    }

    /**
     * Handles the create-task response. It is ignored once maxCount is 4 or more, so repeated or
     * late responses after submission, reset (7) or finish (8) do nothing.
     */
    override fun onCreateAiPhotoTaskResponse(response: Response<Image2VideoResponse>?) {
        if (maxCount >= 4) return

        val body = response?.body()
        // Error codes: 210000 plus the HTTP status when there is no body (HTTP 500 with an empty
        // body gives 210500, no response gives 210000), or 220000 plus the body's c when the
        // server reports a failure or leaves out data or jobId.
        if (body == null || body.c != 200 || body.d == null || body.d.jobId == null) {
            var errorMsg: String? = null
            val st: Int
            val code = response?.code() ?: 0
            when {
                body == null -> {
                    if (response == null) {
                        st = 210000; errorMsg = "response=null"
                    } else if (response.body() == null) {
                        st = 210000 + code; errorMsg =
                            "body=null, code=" + response.code() + ", msg=" + response.message()
                    } else {
                        st = 210000 + code; errorMsg =
                            "code=" + response.code() + ", msg=" + response.message()
                    }
                }

                body.d == null -> {
                    st = 220000 + body.c
                    errorMsg = "code=" + body.c + ", d=null, msg=" + body.m
                }

                else -> {
                    st = 220000 + body.c
                    errorMsg =
                        "code=" + body.c + ", jobId=" + body.d.jobId + ", msg=" + body.m
                }
            }
            Log.e(
                "AIGCTask",
                (if (body == null) "AIGCTask::Error! fun->requestAIGCSuccess, case="
                else "AIGCTask::Error! fun->requestAIGCSuccess, cause=") + errorMsg
            )
            reportError(st, errorMsg)
            return
        }

        // Starts the clock for the 5-minute timeout that onMessage checks.
        requestStartTime = System.currentTimeMillis()
        requestId = body.d.jobId
        val async = body.d.async
        if (requestId == null) {
            return
        }

        // Async: move to stage 4, then schedule polling. On the first job waitTimeMs is still 0,
        // so it comes from the server's waitTime in seconds or defaults to 30000 ms, and both the
        // tick and the first query are scheduled. Example: a 30 s wait gives a tick every
        // 30000/90/5 = 66 ms (integer division) and the first query after 10000 ms.
        if (async) { // 异步返回，轮询请求结果
            isEnabled = true
            maxCount = 4
            callback?.invoke(maxCount, this)
            mTaskListener?.onTaskStarted(this)
            // 获取等待任务完成的时长 然后轮询
            val waitTimeSecond: Float = body.d.waitTime
            if (waitTimeMs == 0L) {
                setWaitTimeMs(if (waitTimeSecond > 0) (waitTimeSecond * 1000).toLong() else 30000L)
                mainHandler.sendEmptyMessageDelayed(100, waitTimeMs / maxProgress / 5)
                mainHandler.sendEmptyMessageDelayed(101, waitTimeMs / 3)
            } else {
                // When waitTimeMs is already known, only the query is scheduled, at a sixth of the
                // wait but never under 3000 ms (12000 ms → 2000 → 3000).
                var interval = waitTimeMs / 6
                if (interval < 3000) {
                    interval = 3000
                }
                mainHandler.sendEmptyMessageDelayed(101, interval)
            }
        } else { // 同步返回，直接拉取结果
            // Sync: this response already carries the result, so it goes straight to
            // onQueryAiPhotoTaskResponse. With isEnabled false, reportError does not retry a 5000
            // error.
            isEnabled = false
            onQueryAiPhotoTaskResponse(response)
        }
    }

    /**
     * Network failure while creating the task. handleNetworkError builds the code and message from
     * the base 100000 and the throwable.
     */
    override fun onUploadFailure(e: Throwable?) {
        Log.e("AIGCTask", "AIGCTask::Error! fun->requestAIGCFailure, throwable = $e")
        val errType = handleNetworkError(100000, e)
        reportError(errType.code, errType.message)
    }

    /**
     * Same as onUploadFailure, but with the base 200000.
     */
    override fun onCreateAiPhotoTaskFailure(failure: Throwable?) {
        Log.e("AIGCTask", "AIGCTask::Error! fun->requestAIGCFailure, throwable = $failure")
        val errType = handleNetworkError(200000, failure)
        reportError(errType.code, errType.message)
    }

    /**
     * Handles a result query. A missing response or body reports 5000, which reportError turns
     * into a retry while polling. A non-200 c reports 320000 plus c.
     */
    override fun onQueryAiPhotoTaskResponse(response: Response<Image2VideoResponse>?) {
        val body = response?.body()
        if (response == null || body == null) {
            var errorMsg: String? = null
            if (response == null) {
                errorMsg = "response=null"
            } else if (response.body() == null) {
                errorMsg = "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                errorMsg =
                    "code=" + response.code() + ", msg=" + response.message()
            }
            Log.e("AIGCTask", "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$errorMsg")
            reportError(5000, errorMsg)
            return
        }
        if (body.c != 200 || body.d == null) {
            val errorMsg = if (body.d == null) {
                "code=" + body.c + ", d=null, msg=" + body.m
            } else {
                "code=" + body.c + ", msg=" + body.m
            }
            Log.e("AIGCTask", "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$errorMsg")
            reportError(body.c + 320000, errorMsg)
            return
        }

        // A good response clears the retry counter used by reportError, so only two 5000 failures
        // in a row are retried. A positive server waitTime replaces waitTimeMs and changes the
        // next query interval.
        mMode = 0
        if (body.d.waitTime > 0) {
            setWaitTimeMs((body.d.waitTime * 1000).toLong())
        }
        val errMsg = "c=200, status=" + body.d.jobStatus + ", msg=" + body.m
        val status = body.d.jobStatus

        // jobStatus decides what happens next. The two failure statuses stop all timers and report
        // jobReason. success finishes the job. Any other status means the job is still running, so
        // the query is scheduled again.
        when (status) {
            "其他错误" -> {
                Log.e("AIGCTask", "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$errMsg")
                mainHandler.removeCallbacksAndMessages(null)
                reportError(-8, errMsg)
                reportError(323100, body.d.jobReason)
            }

            "fail" -> {
                Log.e("AIGCTask", "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$errMsg")
                mainHandler.removeCallbacksAndMessages(null)
                reportError(323000, body.d.jobReason)
            }

            "success" -> {
                // Stops the progress ticks and records the progress, so download progress
                // continues from this point.
                mainHandler.removeMessages(100)
                progressBeforeDownload = currentProgress
                val aiPhotoResultData = body.d
                Log.d("AIGCTask", "AIGCTask::getAIGCResultSuccess output = $aiPhotoResultData")

                // The full result list is delivered whether or not the outputs are downloaded.
                aiPhotoResultData.urlListObjects?.firstOrNull()?.let { mTaskListener?.onResultUrlChanged(it.url) }

                // autoDownload is set by setUp. When it is false the job completes here
                // at 100 percent. onProgress and onFinish must come before start3, because start3
                // clears the task listener.
                if (!autoDownload) {
                    currentProgress = 100f
                    mTaskListener?.onProgressUpdate(currentProgress)
                    mTaskListener?.onIdle()
                    start3()
                    return
                } else {
                    // Otherwise every response URL is downloaded. totalDownloadCount is counted up
                    // so that downloadVideo's onFinish knows when the last file is saved.
                    var index = 0
                    for (url in aiPhotoResultData.responseUrls) {
                        totalDownloadCount++
                        downloadVideo(index++, UrlData(url, true, ""))
                    }
                }
            }

            else -> {
                Log.d("AIGCTask", "AIGCTask::getAIGCResultSuccess, result = $errMsg")
                // Removes any pending query before adding the new one, so only one query is
                // queued.
                mainHandler.removeMessages(101)
                var interval = waitTimeMs / 6
                if (interval < 3000) {
                    interval = 3000
                }
                mainHandler.sendEmptyMessageDelayed(101, interval)
            }
        }
    }

    /**
     * A failed query also reports 5000, so it goes through the same limited retry as an empty
     * result.
     */
    override fun onQueryAiPhotoTaskFailure(e: Throwable?) {
        var msg = e?.message ?: "Unknown"
        Log.e("AIGCTask", "AIGCTask::getAIGCResultFailure, cause=$msg")
        reportError(5000, msg)
    }

    /**
     * These callbacks belong to other task types and do nothing here.
     */
    override fun onCreateAiPhotoModelResponse(response: Response<CreateModelResult>?) {}
    override fun onCreateAiPhotoModelFailure(failure: Throwable?) {}
    override fun onQueryAiPhotoModelsResponse(response: Response<CreateModelResultList>?) {}
    override fun onQueryAiPhotoModelsFailure(failure: Throwable?) {}
    /**
     * Task type code 4 for this class.
     */
    override val taskType: Int
        get() = 4
    override fun startByJobId(jobId: String, waitTime: Float) {
    }

    /**
     * Starts the job, and returns at once if any stage above 0 has been reached, so a task runs
     * only once. Checks, in order: in download mode (autoDownload) outputPath must not be empty (31100);
     * image paths and headers must not be empty (31802); each image file must exist (31500).
     */
    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        if (maxCount > 0) {
            return
        }
        if (autoDownload) {
            if (this.outputPath.isNullOrEmpty()) {
                reportError(31100, "invalid parameter")
                return
            }
            // Drops a trailing separator because downloadVideo adds one when it builds the save
            // path.
            if (this.outputPath!!.endsWith(File.separator)) this.outputPath =
                this.outputPath!!.substring(0, this.outputPath!!.length - 1)
        }
        val inputFiles = aiFaceRequestParam.images
        if (inputFiles.isNullOrEmpty() || aiFaceRequestParam.headers.isNullOrEmpty()) {
            reportError(31802, "invalid parameter")
            return
        }
        for (inputFile in inputFiles) {
            val file = File(inputFile)
            if (!file.exists()) {
                reportError(31500, "invalid parameter")
                return
            }
        }
        // The later create call adds maskUrl to this headers map.
        headers = aiFaceRequestParam.headers!!
        isRunning = false
        history.clear()
        // history keeps the original paths, and tempFiles holds the files actually sent, with the
        // same index for each image.
        history.addAll(aiFaceRequestParam.images!!)
        mService.setCallback(this)
        tempFiles.clear()
        // Compression, cache lookups and the upload start run on an IO coroutine. Their results
        // come back through the service callbacks.
        CoroutineScope(Dispatchers.IO).launch {
            for (i in history.indices) {
                tempFiles.add(File(history[i]))
            }

            // Stage 1. The coroutine checks for stage 8 before compressing and again before
            // uploading, so it stops if start3 ran in the meantime.
            maxCount = 1
            callback?.invoke(maxCount, this@AiPhotoTaskV2)
            mTaskListener?.onStart()
            // for compression
            if (maxCount == 8) return@launch
            for (i in tempFiles.indices) {
                if (!FileUtils.exists(tempFiles[i])) {
                    reportError(31600, "file does not exist!")
                    return@launch
                }
                val cache = CacheUtils.getCache(
                    mContext,
                    CacheUtils.getStringMd5(history[i]),
                    BaseModel.CacheCompressData::class.java
                )

                //打印路径看看
                cache?.apply {
                    Logger.debug(
                        "AIGCTask",
                        " compress has cache:${cache.path},md5:${CacheUtils.getStringMd5(history[i])}"
                    )
                    if (File(cache.path).exists()) {
                        Logger.debug("AIGCTask", " compress file is exists：${cache.path}")
                    } else {
                        Logger.debug("AIGCTask", " compress file not found：${cache.path}")
                    }
                } ?: Logger.debug(
                    "AIGCTask",
                    " compress no cache:,md5:${CacheUtils.getStringMd5(history[i])}"
                )

                // A compressed copy is reused when its cache entry, keyed by md5Of of the original
                // path, is younger than 12 hours (43,200,000 ms), its file still exists and the
                // original was not modified after it was made. Otherwise the old entry is removed,
                // the image is compressed to JPEG within the request's width, height and maxSize,
                // and the new path is cached with the current time.
                if (cache != null && System.currentTimeMillis() - cache.t < 12 * 60 * 60 * 1000 && !TextUtils.isEmpty(
                        cache.path
                    ) && File(cache.path).exists() && File(history[i]).lastModified() <= cache.t
                ) {
                    Logger.debug("AIGCTask", "find compress image")
                    tempFiles[i] = File(cache.path)
                    continue
                }
                cache?.apply {
                    Logger.debug("AIGCTask", "expire,delete compress file")
                    CacheUtils.removeCache(mContext, CacheUtils.getStringMd5(history[i]))
                }
                tempFiles[i] = Compressor
                    .compress(mContext, tempFiles[i]) {
                        addResolution(
                            aiFaceRequestParam.width,
                            aiFaceRequestParam.height
                        )
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(aiFaceRequestParam.fileSize)
                    }
                CacheUtils.putCache(
                    mContext,
                    CacheUtils.getStringMd5(history[i]),
                    BaseModel.CacheCompressData(
                        tempFiles[i].absolutePath,
                        CacheUtils.getStringMd5(history[i]),
                        System.currentTimeMillis()
                    )
                )
                Logger.debug(
                    "AIGCTask",
                    " compress add image path:${tempFiles[i].absolutePath},md5:${
                        CacheUtils.getStringMd5(
                            history[i]
                        )
                    }"
                )
            }

            // for uploading
            if (maxCount == 8) return@launch
            // 询问reference paths
            val referencePaths = mTaskListener?.onCompressedPaths(tempFiles.map { it.absolutePath }.toMutableList())
            // the task listener may return replacement paths by index. An empty entry or a missing
            // file keeps the compressed file.
            referencePaths?.forEachIndexed { index, s ->
                if (TextUtils.isEmpty(s)) {
                    return@forEachIndexed
                }
                val referenceFile = File(s)
                if (referenceFile.exists()) {
                    tempFiles[index] = referenceFile
                }
            }
            // Each file's content md5 plus "_fusion" is the key of an upload cache. A cached URL
            // younger than 12 hours is reused. Otherwise the file is queued for upload and an
            // empty placeholder keeps its slot, so the URL order matches the tempFiles order.
            val needUploadPairs = arrayListOf<Pair<String, String>>()
            for (tempFile in tempFiles) {
                val fileMd5Found = "${CacheUtils.getFileMd5(tempFile)}_fusion"
                val findCache = CacheUtils.getCache(
                    mContext,
                    fileMd5Found,
                    BaseModel.CacheData::class.java
                )
                if (findCache != null && System.currentTimeMillis() - findCache.t < 12 * 60 * 60 * 1000 && !TextUtils.isEmpty(
                        findCache.url
                    )
                ) {
                    faceImagePairs.add(Pair(fileMd5Found, findCache.url!!))
                } else {
                    findCache?.apply {
                        CacheUtils.removeCache(mContext, fileMd5Found)
                    }
                    needUploadPairs.add(Pair(fileMd5Found, tempFile.absolutePath))
                    faceImagePairs.add(Pair(fileMd5Found, ""))
                }
            }

            uploadTag = null
            maskPairs.clear()

            if (needUploadPairs.size > 0) {
                val uploadParts = arrayListOf<MultipartBody.Part>()

                // A part that throws NullPointerException is skipped. If no part remains, error
                // 31700 ends the task.
                needUploadPairs.forEachIndexed { _, pair ->
                    try {
                        val part =
                            CacheUtils.createFilePart(pair.second, "files", pair.first)
                        uploadParts.add(part)
                    } catch (ignore: NullPointerException) {
                    }
                }
                if (uploadParts.isEmpty()) {
                    Log.e("AIGCTask", "AIGCTask::Error! fun->requestAIGC params error, finish")
                    reportError(31700, "internal error!")
                    return@launch
                }
                maxCount = 2
                callback?.invoke(maxCount, this@AiPhotoTaskV2)
                mTaskListener?.onFilePaths(history, tempFiles.map { it.absolutePath }.toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                // Stage 2. The returned URLs arrive in onUploadResponse, which continues
                // to task creation.
                mService.uploadImages(mContext, cacheKey, signature.orEmpty(), uploadParts)
            } else {
                // 已经缓存，直接调用创建任务
                maxCount = 3
                // Every URL was cached, so the upload is skipped: move to stage 3 and create the
                // task at once, with the same steps as after an upload.
                callback?.invoke(maxCount, this@AiPhotoTaskV2)
                mTaskListener?.onPathGroups(
                    history,
                    tempFiles.map { it.absolutePath }.toMutableList(),
                    faceImagePairs.map { it.second }.toMutableList())

                val maskList = maskPairs.map { it.second }
                val mask = maskList.firstOrNull()
                Logger.debug("AIGCTask", "mask used to create task directly= $mask")
                // The first mask URL, if it is not empty, is sent as the maskUrl header.
                if (!TextUtils.isEmpty(mask)) {
                    headers["maskUrl"] = mask!!
                }
                val urls = faceImagePairs.map { it.second }
                // userToken, set from loraId in setUp, must be non-null here.
                mService.createAiPhotoTask(
                    mContext, cacheKey, signature.orEmpty(), urls, retryCount, userToken!!,
                    headers, traceId
                )
            }
        }
    }

    /**
     * Upload result. A failure reports 110000 plus the HTTP status (404 gives 110404), or 120000
     * plus c, and tells the task listener that the upload failed.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (response == null || body == null) {
            var errorMsg: String? = null
            val st: Int
            if (response == null) {
                st = 110000; errorMsg = "response=null"
            } else if (response.body() == null) {
                st = 110000 + response.code(); errorMsg =
                    "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                st = 110000 + response.code(); errorMsg =
                    "code=" + response.code() + ", msg=" + response.message()
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", errorMsg)
            Log.e("AIGCTask", "AIGCTask::Error! fun->uploadFaceImageSuccess, case=$errorMsg")
            reportError(st, errorMsg)
            return
        }
        if (body.c != 200 || body.d == null || body.d.isEmpty()) {
            val errorMsg = if (body.d == null) {
                "code=" + body.c + ", body.d(url)=null, msg=" + body.m
            } else {
                "code=" + body.c + ", msg=" + body.m
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", errorMsg)
            Log.e("AIGCTask", "AIGCTask::Error! fun->uploadFaceImageSuccess, cause= $errorMsg")
            reportError(body.c + 120000, errorMsg)
            return
        }

        // Returned URLs fill the empty placeholders in order, faceImagePairs first and then
        // maskPairs. Each filled slot is cached under its key with the current time, so a later
        // submit within 12 hours can skip the upload. A URL that finds no empty slot is dropped.
        for (s in body.d) {
            // 查看是否可以找到空位则填上地址
            var handled = false
            for (i in faceImagePairs.indices) {
                if (TextUtils.isEmpty(faceImagePairs[i].second)) {
                    val md5Result = faceImagePairs[i].first
                    faceImagePairs[i] = Pair(md5Result, s)
                    CacheUtils.putCache(
                        mContext,
                        md5Result,
                        BaseModel.CacheData(s, md5Result, System.currentTimeMillis())
                    )
                    handled = true
                    break
                }
            }
            if (!handled) {
                for (i in maskPairs.indices) {
                    if (TextUtils.isEmpty(maskPairs[i].second)) {
                        val md5Result = maskPairs[i].first
                        maskPairs[i] = Pair(md5Result, s)
                        Logger.debug("AIGCTask", "Cache mask, md5= $md5Result , url=$s")
                        CacheUtils.putCache(
                            mContext,
                            md5Result,
                            BaseModel.CacheData(s, md5Result, System.currentTimeMillis())
                        )
                        break
                    }
                }
            }
        }

        // Then stage 3 and task creation, the same as the cached path in submit.
        maxCount = 3
        callback?.invoke(maxCount, this@AiPhotoTaskV2)
        mTaskListener?.onPathGroups(
            history,
            tempFiles.map { it.absolutePath }.toMutableList(),
            faceImagePairs.map { it.second }.toMutableList())

        val maskList = maskPairs.map { it.second }
        val mask = maskList.firstOrNull()
        Logger.debug("AIGCTask", "mask used to create task upload done = $mask")
        if (!TextUtils.isEmpty(mask)) {
            headers["maskUrl"] = mask!!
        }
        val urls = faceImagePairs.map { it.second }
        mService.createAiPhotoTask(
            mContext,
            cacheKey,
            signature.orEmpty(), urls, retryCount, userToken!!, headers, traceId
        )
    }

    /**
     * Timer dispatch. 100 advances the simulated progress. 101 queries the result, unless 5
     * minutes have passed since the job was accepted; in that case reset and then reportError
     * 32900 end the job.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            // 100: 进度, 101: 查询结果
            100 -> if (isPaused) { // 延后轮询
                deferredProgressTask = Runnable {
                    pollProgress()
                }
            } else {
                pollProgress()
            }

            101 -> {
                if (System.currentTimeMillis() - requestStartTime > timeoutMs) {
                    reset()
                    reportError(32900, "timeout")
                    return
                }
                if (isPaused) {
                    deferredResultTask = Runnable {
                        requestResult()
                    }
                } else {
                    requestResult()
                }
            }
        }
    }

    override fun onRequestFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?) {
    }

    override fun onQueryFaceKeyTaskResponse(response: Response<FaceKeyResultBean>?) {
    }

    override fun onQueryFaceKeyTaskFailure(e: Throwable?) {
    }

    override fun onRequestFaceKeyTaskFailure(e: Throwable?) {
    }

    override fun onQueryPictureDetectTaskFailure(e: Throwable?) {}

    override fun onQueryPictureDetectTaskResponse(response: Response<PictureDetectResponse>?) {}

    override fun onGetFaceInfoFailure(e: Throwable?) {
    }

    override fun onCreatePictureDetectTaskFailure(e: Throwable?) {
    }

    override fun onGetFaceInfoResponse(response: Response<PictureDetectResponse>?) {
    }

    /**
     * Needs both requestId and cacheKey. Without them the query is skipped and no new 101 is
     * queued, because only the response handlers and reportError schedule the next query.
     */
    private fun requestResult() {
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(cacheKey)) return
        mService.queryAiPhotoTask(mContext, cacheKey, requestId!!, signature.orEmpty())
    }

    /**
     * Final cleanup, done once: the stage-8 check turns any repeat call into a no-op. After the
     * service callback and the task listener are removed, responses still in flight reach no listener,
     * while callback stays attached and receives stage 8.
     */
    override fun start3() {
        if (maxCount == 8) return
        mainHandler.removeCallbacksAndMessages(null)
        deferredResultTask = null
        deferredProgressTask = null
        mService.setCallback(null)
        mTaskListener = null
        maxCount = 8
        callback?.invoke(maxCount, this)
        faceImagePairs.clear()
        maskPairs.clear()
        tempFiles.clear()
        requestStartTime = 0L
        finishedDownloadCount = 0
        totalDownloadCount = 0
    }

    /**
     * Stops all timers and moves to stage 7 unless the task is already at 7 or 8. The listeners
     * stay attached, and onCreateAiPhotoTaskResponse ignores later responses because 7 is at least 4.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            callback?.invoke(maxCount, this)
        }
    }

    /**
     * Central error path. A type 5000 error while polling an async job (isEnabled) with mode under
     * 2 schedules another query in 1000 ms and increases mode instead of failing. mode returns to
     * 0 on any good result, so a third 5000 in a row ends the task. Every other error stops both
     * timers, calls onError and then start3.
     */
    private fun reportError(type: Int, msg: String?) {
        val map = HashMap<String, String>()
        map["reason"] = (2000000 + type).toString()
        map["errorMsg"] = msg + ""
        if (type == 5000) {
            if (mMode < 2 && isEnabled) {
                mainHandler.removeMessages(101)
                mainHandler.sendEmptyMessageDelayed(
                    101,
                    1000
                )
                mMode++
                return
            }
        }
        mainHandler.removeMessages(100)
        mainHandler.removeMessages(101)
        mTaskListener?.onTaskFailed(type, msg)
        start3()
    }

    /**
     * Each tick adds 0.2 and schedules the next tick until progress reaches maxProgress. With an
     * interval of waitTimeMs/maxProgress/5, going from 0 to the cap takes about waitTimeMs: 450
     * ticks of 66 ms is about 29.7 s for a 30000 ms wait and a cap of 90.
     */
    private fun pollProgress() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < maxProgress) {
            mainHandler.sendEmptyMessageDelayed(100, waitTimeMs / maxProgress / 5)
        }
    }

    /**
     * Every new wait time is also passed to the task listener (onElapsed).
     */
    private fun setWaitTimeMs(timeAIGC: Long) {
        this.waitTimeMs = timeAIGC
        mTaskListener?.onElapsed(this.waitTimeMs)
    }

    /**
     * Downloads one output into outputPath and moves to stage 5. With detect true, as
     * onQueryAiPhotoTaskResponse passes it, the file name is the URL's last path segment; otherwise it
     * is the current time plus index, with .png.
     */
    private fun downloadVideo(index: Int, urlData: UrlData) {
        progressMap[urlData.url] = 0
        Log.d("AIGCTask", "AIGCTask::download video url=" + urlData.url)
        val videoName: String
        videoName = if (!urlData.detect) {
            (System.currentTimeMillis() + index).toString() + ".png"
        } else {
            val urlPath = urlData.url
            val index1 = urlData.url.lastIndexOf("/") + 1
            urlPath.substring(index1)
        }
        val videoSavePath = "" + this.outputPath + (File.separator) + videoName
        maxCount = 5
        callback?.invoke(maxCount, this)
        downloader!!.download(urlData.url, videoSavePath, object : DownloadListener {
            override fun onStart() {
                mTaskListener?.onDownloadStart(urlData.url)
            }

            // Averages all entries of progressMap (integer division) and maps the result between
            // progressBeforeDownload and 100. Example: before = 60 and files at 50 and 100 give
            // 75, so progress is 60 + 75*40/100 = 90.
            override fun onProgress(progressInt: Int) {
                progressMap[urlData.url] = progressInt
                var totalProgress = 0
                for ((_, value) in progressMap) {
                    totalProgress += value
                }
                totalProgress /= progressMap.size
                val usedProgress = progressBeforeDownload
                currentProgress =
                    usedProgress + totalProgress * (100 - usedProgress) / 100f
                mTaskListener?.onProgressUpdate(currentProgress)
            }

            override fun onDownloadFailure(
                type: Int,
                msg: String?,
            ) {
                // The downloader's own failure type goes to reportError, which ends the task.
                val message = msg ?: "Unknown"
                Log.e("AIGCTask", "AIGCTask::Error! fun->downloadVideo, download video failure, msg=$message")
                reportError(type, message)
            }

            // A null path counts as failure 434100. When the finished count reaches
            // totalDownloadCount, the task moves to stage 6, resultSavePath holds the last saved path,
            // onIdle fires and start3 cleans up.
            override fun onFinish(videoPath: String?) {
                if (videoPath == null) {
                    onDownloadFailure(434100, "save failed!")
                    return
                }
                Log.d("AIGCTask", "AIGCTask::download save path=$videoPath")
                finishedDownloadCount++
                if (totalDownloadCount == finishedDownloadCount) {
                    currentProgress = 100f // show 100
                    mTaskListener?.onProgressUpdate(currentProgress)
                }
                urlData.savePath = videoPath
                mTaskListener?.onDownloadComplete(videoPath)
                Log.d("AIGCTask", "AIGCTask::download save path=$videoPath")
                if (totalDownloadCount == finishedDownloadCount) {
                    maxCount = 6
                    callback?.invoke(maxCount, this@AiPhotoTaskV2)
                    resultSavePath = videoPath
                    mTaskListener?.onIdle()
                    start3()
                }
            }
        })
    }

    companion object {

    }
}
