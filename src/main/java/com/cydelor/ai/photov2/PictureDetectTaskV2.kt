/*
 * Runs one remote picture-detect job: it checks the local image paths, compresses them on an IO
 * coroutine, reuses cached upload URLs where it can, uploads the rest, creates a remote task and
 * then polls for its result through handler messages. The current stage is kept in maxCount (1
 * prepared, 2 uploading, 3 files ready and creating the task, 4 polling, 7 cancelled, 8 torn
 * down), and progressListener hears every change. `configure` must run before `submit`, because
 * `service` is lateinit and `submit` registers this object as the service callback. The server
 * answers through the AiPhotoCallback methods, and `imagePairs` carries URL slots from `submit` to
 * `onUploadResponse`. Every failure goes through `reportError`, which either schedules another poll
 * or notifies the listener and tears down with `start3`.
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
import retrofit2.Response
import sign.CacheUtils

class PictureDetectTaskV2(mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {

    private val appContext: Context = mContext

    private lateinit var service: AiPhotoServer

    private var retryStep = 0

    /**
     * Holds the progress value from just before a finished result forces progress to 100.
     */
    private var savedProgress = 0f

    /**
     * Drives both timers: the poll delay is totalDuration / 6 but never below 3000 ms, so at 0 it
     * polls every 3 s, and a progress tick waits totalDuration / progressLimit / 5, e.g. 90000 /
     * 90 / 5 = 200 ms.
     */
    private var totalDuration = 0L

    /**
     * advanceProgress stops scheduling new ticks once progress reaches this value; configure
     * raises it to 95.
     */
    private var progressLimit = 90

    /**
     * 300000 ms is five minutes, counted from lastRequestTime and checked on every poll message.
     */
    private val timeoutMillis = 300000L

    /**
     * Set when the server returns a task id and reset to 0 on teardown; it starts the poll timeout
     * clock.
     */
    private var lastRequestTime = 0L

    /**
     * Holds one (cache key, url) pair per input in tempFiles order; an empty url marks a slot that
     * onUploadResponse still has to fill.
     */
    private val imagePairs = ArrayList<Pair<String, String>>()

    /**
     * Same shape as imagePairs; it receives uploaded URLs left over after every image slot is
     * filled, and its first URL becomes the maskUrl header.
     */
    private val maskPairs = ArrayList<Pair<String, String>>()

    var pendingMaskUrl : String? = null

    /**
     * While true, progress and poll messages are parked in pendingProgressTask / pendingPollTask
     * instead of running at once.
     */
    private var waitingForResult = false

    private var pendingProgressTask: Runnable? = null

    private var pendingPollTask: Runnable? = null

    private var indexByKey = HashMap<String, Int>()

    private var pollCount = 0

    /**
     * Called with the new stage number each time maxCount changes, including 7 on cancel and 8 on
     * teardown, because start3 does not clear it.
     */
    var callback: ((Int, PictureDetectTaskV2) -> Unit)? = null
    private val history = ArrayList<String>()

    override val taskType: Int
        get() = 4

    /**
     * Returns before doing anything once any stage has been set, so a second call on the same
     * instance does not start a second job.
     */
    override fun submit(param: AiFaceRequestParam) {
        //如果已经提交了任务，重复送段直接回跳
        if (maxCount > 0) {
            return
        }
        // When cancelled, the existing job id must be non-empty (otherwise error 31100), and one
        // trailing separator is stripped, e.g. "abc/" becomes "abc".
        if (autoDownload) {
            val jobId = outputPath
            if (jobId.isNullOrEmpty()) {
                reportError(31100, "invalid parameter")
                return
            }
            if (jobId.endsWith(File.separator)) {
                outputPath = jobId.substring(0, jobId.length - 1)
            }
        }

        val imagePaths = param.images
        // 如果没有文件，或者文件不存在，回调参数错误
        if (imagePaths.isNullOrEmpty()) {
            reportError(31802, "invalid parameter")
            return
        }
        // Every path must exist up front; one missing file aborts the whole submission with 31500
        // before any state is touched.
        for (path in imagePaths) {
            val file = File(path)
            if (!file.exists()) {
                reportError(31500, "invalid parameter")
                return
            }
        }

        // history is replaced by the inputs, and tempFiles starts with the same files. Each index
        // is later overwritten with a compressed, cached or listener-supplied file, so history[i]
        // and tempFiles[i] always refer to the same input.
        isRunning = false
        history.clear()
        history.addAll(imagePaths)
        service.setCallback(this)
        tempFiles.clear()
        // Everything below runs on the IO dispatcher, so the taskListener and progressListener
        // calls made here happen on an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            for (i in history.indices) {
                val file = File(history[i])
                tempFiles.add(file)
            }

            maxCount = 1
            callback?.invoke(maxCount, this@PictureDetectTaskV2)
            mTaskListener?.onStart()

            /********************************* 文件预处理开始 **************************************/
            // Stage 7 (reset) or 8 (start3) ends the job before and after compressing.
            if (maxCount >= 7) {
                return@launch
            }

            /********************************* 压图 **************************************/
            // A start3 during this stage clears tempFiles, which ends the job here.
            try {
            for (i in tempFiles.indices) {
                // A file that vanished after validation ends the job with 31600.
                if (!FileUtils.exists(tempFiles[i])) {
                    reportError(31600, "file does not exist!")
                    return@launch
                }

                // The compression cache is keyed by the MD5 of the original path string, not of
                // the file contents, so a fresh entry for the same path is reused unless the file
                // was modified after it was made.
                val compressData: BaseModel.CacheCompressData? = CacheUtils.getCache(
                    appContext, CacheUtils.getStringMd5(
                        history[i]
                    ),
                    BaseModel.CacheCompressData::class.java
                )
                if (compressData != null) {
                    Logger.debug(
                        TAG,
                        " compress has cache:" + compressData.path + ",md5:" + CacheUtils.getStringMd5(
                            history[i]
                        )
                    )
                    if (File(compressData.path).exists()) {
                        Logger.debug(
                            TAG,
                            " compress file is exists：" + compressData.path
                        )
                    } else {
                        Logger.debug(
                            TAG,
                            " compress file not found：" + compressData.path
                        )
                    }
                } else {
                    Logger.debug(
                        TAG,
                        " compress no cache:,md5:" + CacheUtils.getStringMd5(history[i])
                    )
                }

                if (compressData != null) {
                    // A cached result is used only if it is younger than 12 hours (43,200,000 ms),
                    // has a non-empty path, the file still exists and the original was not
                    // modified after it was made; otherwise control falls through to recompress.
                    if (System.currentTimeMillis() - compressData.t < 1000 * 60 * 60 * 12 && !TextUtils.isEmpty(
                            compressData.path
                        ) && File(history[i]).lastModified() <= compressData.t
                    ) {
                        if (File(compressData.path).exists()) {
                            Logger.debug(TAG, "find compress image")
                            tempFiles[i] = File(compressData.path)
                            continue
                        }
                    }
                }

                // Any entry that reaches here is expired or unusable, so it is removed before the
                // fresh result is saved under the same key.
                if (compressData != null) {
                    Logger.debug(TAG, "expire,delete compress file")
                    CacheUtils.removeCache(
                        appContext, CacheUtils.getStringMd5(
                            history[i]
                        )
                    )
                }
                // Compresses to JPEG within param.width × param.height and param.maxSize, then
                // caches the output path with the current time, which starts the 12-hour window.
                val compress = Compressor.compress(appContext, tempFiles[i]) {
                    addResolution(param.width, param.height)
                    addFormat(Bitmap.CompressFormat.JPEG)
                    addSize(param.fileSize)
                }
                tempFiles[i] = compress
                CacheUtils.putCache(
                    appContext, CacheUtils.getStringMd5(
                        history[i]
                    ),
                    BaseModel.CacheCompressData(
                        compress.absolutePath,
                        CacheUtils.getStringMd5(
                            history[i]
                        ), System.currentTimeMillis()
                    )
                )
                Logger.debug(
                    TAG,
                    " compress add image path:" + compress.absolutePath + ",md5:" + CacheUtils.getStringMd5(
                        history[i]
                    )
                )
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }
            /********************************* 上传 **************************************/
            if (maxCount >= 7) {
                return@launch
            }
            // The listener may return replacement paths by index; an empty or non-existent entry
            // keeps the compressed file for that index.
            val checkPaths = mTaskListener?.onCompressedPaths(tempFiles.map { it.absolutePath }.toMutableList())
            checkPaths?.let {
                for (i in checkPaths.indices) {
                    if (!TextUtils.isEmpty(checkPaths[i])) {
                        val file = File(checkPaths[i])
                        if (file.exists()) {
                            tempFiles[i] = file
                        }
                    }
                }
            }

            // Upload URLs are cached by the file-content MD5 plus "_fusion". A hit within 12 hours
            // records its url and skips the upload, while a miss records an empty slot. For
            // example, with two files where only the first is cached, imagePairs becomes
            // [(k1,url1),(k2,"")] and only (k2,path2) is uploaded.
            val uploadImagePairs = tempFiles.mapNotNull { file ->
                val md5 = CacheUtils.getFileMd5(file) + "_fusion"
                val cacheData =
                    CacheUtils.getCache(appContext, md5, BaseModel.CacheData::class.java)
                if (cacheData != null && System.currentTimeMillis() - cacheData.t < 1000 * 60 * 60 * 12 && !TextUtils.isEmpty(
                        cacheData.url
                    )
                ) {
                    imagePairs.add(Pair(md5, cacheData.url))
                    null // 缓存命中，不需要上传
                } else {
                    if (cacheData != null) {
                        CacheUtils.removeCache(appContext, md5)
                    }
                    imagePairs.add(Pair(md5, ""))
                    Pair(md5, file.absolutePath) // 没缓存，需要上传
                }
            }
            pendingMaskUrl = null
            maskPairs.clear()

            if (uploadImagePairs.isNotEmpty()) {
                // 没命中缓存，要走上传流程
                val imageParts = uploadImagePairs.mapNotNull { pair ->
                    try {
                        CacheUtils.createFilePart(pair.second, "files",
                            pair.first)
                    } catch (e: NullPointerException) {
                        null // 文件不存在/解析失败等情况跳过
                    }
                }

                if (imageParts.isEmpty()) {
                    Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGC params error, finish")
                    reportError(31700, "internal error!")
                    return@launch
                }

                // Stage 2: the upload answer arrives in onUploadResponse, which fills the empty
                // slots and then creates the task.
                maxCount = 2
                callback?.invoke(maxCount, this@PictureDetectTaskV2)
                mTaskListener?.onFilePaths(history, tempFiles.map { it.absolutePath }.toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                service.uploadImages(appContext, cacheKey, signature.orEmpty(), imageParts)
            } else {
               // 全部命中缓存，直接创建任务
                maxCount = 3
                callback?.invoke(maxCount, this@PictureDetectTaskV2)
                mTaskListener?.onPathGroups(history, tempFiles.map { it.absolutePath }.toMutableList(), imagePairs.map { it.second }.toMutableList())
                Logger.debug(TAG, "mask used to create task directly= ${maskPairs.map { it.second }.getOrNull(0)}")
                service.createPictureDetectTask(
                    appContext, cacheKey, signature.orEmpty(), imagePairs.map { it.second }, retryCount)
            }
        }
    }

    /**
     * Tears down the job: it stops all handler work, detaches the service callback and
     * taskListener, sets stage 8 and clears the per-job lists and counters. The stage-8 guard
     * makes repeat calls no-ops. It runs after a finished result and after any error that is not
     * retried.
     */
    override fun start3() {
        if (maxCount == 8) return

        mainHandler.removeCallbacksAndMessages(null)
        pendingPollTask = null
        pendingProgressTask = null
        service.setCallback(null)
        mTaskListener = null
        maxCount = 8
        callback?.invoke(maxCount, this)
        imagePairs.clear()
        maskPairs.clear()
        tempFiles.clear()
        lastRequestTime = 0L
        pollCount = 0
        retryStep = 0
    }

    override fun startByJobId(jobId: String, newProgressLimit: Float) {
        TODO("Not yet implemented")
    }

    /**
     * Message 100 is a progress tick and message 101 is a result poll; both are deferred when
     * waitingForResult is set.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            100 -> {
                if (waitingForResult) {
                    pendingProgressTask = Runnable { advanceProgress() }
                } else {
                    advanceProgress()
                }
            }

            101 -> {
                // More than five minutes since the task id arrived cancels the job and reports
                // 32900, which also tears it down.
                if (System.currentTimeMillis() - lastRequestTime > timeoutMillis) {
                    reset()
                    reportError(32900, "timeout")
                    return
                }
                if (waitingForResult) {
                    pendingPollTask = Runnable { requestResult() }
                } else {
                    requestResult()
                }
            }

            else -> {

            }
        }
    }

    /**
     * Funnels every error. Only code 5000 (a bad or failed poll) is retried: up to two extra polls
     * 1 s apart when retry is enabled, so a third consecutive failure reaches the listener. Every
     * other code clears both message types, calls onError and then start3. The reason entry is the
     * code offset by 2000000, e.g. 5000 gives "2005000".
     */
    private fun reportError(code: Int, reason: String?) {
        val map = HashMap<String, String>()
        map["reason"] = (2000000 + code).toString()
        map["errorMsg"] = reason + ""
        // 查询结果出错时，1秒后重新轮询，最多重试2次
        if (code == 5000 && mMode < 2 && isEnabled) {
            mainHandler.removeMessages(101)
            mainHandler.sendEmptyMessageDelayed(101, 1000L)
            mMode++
        } else {
            mainHandler.removeMessages(100)
            mainHandler.removeMessages(101)
            mTaskListener?.onTaskFailed(code, reason)
            start3()
        }
    }

    /**
     * Adds 0.2 per tick, so reaching a limit of 95 takes 475 ticks. Each tick waits totalDuration
     * / (95 × 5), so the climb to the limit spans about totalDuration in all.
     */
    private fun advanceProgress() {
        currentProgress = currentProgress+ 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < progressLimit) {
            mainHandler.sendEmptyMessageDelayed(
                100,
                totalDuration / progressLimit / 5
            )
        }
    }

    /**
     * Returns silently without a request id or cache key, so no further poll is scheduled from
     * here; otherwise the answer comes to onQueryPictureDetectTaskResponse or onQueryPictureDetectTaskFailure.
     */
    private fun requestResult() {
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(cacheKey)) return
        val content = signature.orEmpty()
        service.queryPictureDetectTask(appContext, cacheKey, requestId!!, content)
    }

    /**
     * Must run before submit. templateid becomes the result url, userid the cache key, userLevel
     * the retry count passed when creating the task, and signKey the content sent with every
     * request.
     */
    fun configure(templateid: String, service: AiPhotoServer, userid: String, signKey: String, userLevel: Int) {
        this.taskId = templateid
        this.service = service
        this.cacheKey = userid
        this.retryCount = userLevel
        progressLimit = 95
        this.signature = signKey
    }

    /**
     * Stops every pending tick and poll; the stage moves to 7 only from an earlier stage, so a
     * finished or torn-down job is never moved back to 7.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            callback?.invoke(maxCount, this)
        }
    }

    /**
     * Handles a poll answer. A non-200 code or a missing payload is reported as 320000 plus the
     * code, e.g. c=500 gives 320500. Status 3 finishes the job, statuses 4, 5 and 6 end it with an
     * error, and any other status schedules the next poll.
     */
    override fun onQueryPictureDetectTaskResponse(response: Response<PictureDetectResponse>?) {
        val resultBody = response?.body()
        if (resultBody != null) {
            if (resultBody.c != 200 || resultBody.d == null) {
                val cause = if (resultBody.d == null) {
                    //code!=200| d=null
                    "code=${resultBody.c}, d=null, msg=${resultBody.m}"
                } else {
                    //code!=200| d!=null
                    "code=${resultBody.c}, msg=${resultBody.m}"
                }
                Log.e(TAG,  "PictureDetectTask::Error! fun->getAIGCResultSuccess, cause=$cause")
                reportError(resultBody.c + 320000, cause)
            } else {
                // A valid answer resets the retry budget, so the two-retry limit counts only
                // consecutive failures.
                mMode = 0
                val result = resultBody.d
                val cause = "c=${resultBody.c}, status=${result.status}, msg=${resultBody.m}"
                when (result.status) {
                    // Success: progress jumps to 100, the listener gets the request id through
                    // onFinish, and start3 releases the job.
                    3 -> {
                        mainHandler.removeMessages(100)
                        savedProgress = currentProgress
                        currentProgress = 100f
                        mTaskListener?.onProgressUpdate(currentProgress)
                        requestId?.let { mTaskListener?.onKeyValue("requestId", it) }
                        start3()
                    }
                    4 -> {
                        Log.e(TAG,  "PictureDetectTask::Error! fun->getAIGCResultSuccess, cause=$cause")
                        mainHandler.removeCallbacksAndMessages(null)
                        reportError(323000, result.reason)
                    }
                    5,
                    6 -> {
                        Log.e(TAG,  "PictureDetectTask::Error! fun->getAIGCResultSuccess, cause=$cause")
                        mainHandler.removeCallbacksAndMessages(null)
                        reportError(-8, cause)
                        reportError(323100, reason = result.reason)
                    }
                    else -> {
                        Log.d(TAG, "PictureDetectTask::getAIGCResultSuccess, result = $cause")
                        // 任务未完成，继续轮询查询
                        mainHandler.removeMessages(101)
                        // The task is still running, so one poll is queued after totalDuration / 6
                        // ms, but no sooner than 3000 ms; any queued poll is removed first so
                        // polls never stack.
                        mainHandler.sendEmptyMessageDelayed(101, (totalDuration / 6).coerceAtLeast(3000L))
                    }
                }
            }
        } else {
            // A missing response or body is reported as 5000, so it takes the same retry path as a
            // network failure.
            val cause = if (response == null) {
                //response=null
                "response=null"
            } else if (response.body() == null) {
                //body=null
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                //response!=null
                "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "PictureDetectTask::Error! fun->getAIGCResultSuccess, cause=$cause")
            reportError(5000, cause)
        }
    }

    override fun onQueryPictureDetectTaskFailure(e: Throwable?) {
        // A network failure also maps to 5000 and is retried up to twice before it ends the job.
        val message = if (e?.message != null) e.message!! else "Unknown"
        Log.e(TAG, "PictureDetectTask::getAIGCResultFailure, cause=$message")
        reportError(5000, message)
    }

    override fun onCreateAiPhotoTaskResponse(response: Response<Image2VideoResponse>?) {

    }

    override fun onQueryAiPhotoTaskResponse(response: Response<Image2VideoResponse>?) {

    }

    override fun onCreatePictureDetectTaskFailure(e: Throwable?) {

        Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGCFailure, throwable = $e")
        // The base passed to handleNetworkError separates a task failure (200000) from a task
        // error (100000); the resulting code and message go through reportError.
        val error = handleNetworkError(200000, e)
        reportError(error.code, error.message)
    }

    override fun onUploadFailure(e: Throwable?) {
        Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGCFailure, throwable = $e")
        val error = handleNetworkError(100000, e)
        reportError(error.code, error.message)
    }

    override fun onCreatePictureDetectTaskResponse(response: Response<Image2VideoResponse>?) {
        // Ignores create-task answers once polling has started (stage 4 or later), so a late
        // duplicate does not schedule a second poll chain.
        if (maxCount >= 4) return

        val resultBody = response?.body()
        if (resultBody != null) {
            // A non-200 code or an empty job id is reported as 220000 plus the server code.
            if (resultBody.c != 200 || resultBody.d?.jobId.isNullOrEmpty()) {
                val readReason =  if (resultBody.d?.jobId.isNullOrEmpty()) {
                    //code!=200| d=null
                    "code=${resultBody.c}, d=null, msg=${resultBody.m}"
                } else {
                    //code!=200| d!=null
                    "code=${resultBody.c}, jobId=${resultBody.d?.jobId}, msg=${resultBody.m}"
                }
                Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGCSuccess, cause=$readReason")
                reportError(220000 + resultBody.c, readReason)
            } else {
                // Starts the five-minute timeout before the first poll is queued.
                lastRequestTime = System.currentTimeMillis()
                requestId = resultBody.d?.jobId
                // Stage 4: the listener gets onReady and the first poll is queued with the same
                // 3000 ms minimum delay.
                if (requestId != null) {
                    isEnabled = true
                    maxCount = 4
                    callback?.invoke(maxCount, this)
                    mTaskListener?.onTaskStarted(this)
                    mainHandler.sendEmptyMessageDelayed(101, (totalDuration / 6).coerceAtLeast(3000L))
                }
            }
        } else {
            // A missing response leaves code at 0, so the error is 210000; a missing body adds the
            // HTTP status, e.g. 404 gives 210404.
            var code = 0
            val readReason = if (response == null) {
                //response=null
                "response=null"
            } else if (response.body() == null) {
                //body=null
                code = response.code()
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                //response!=null
                code = response.code()
                "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGCSuccess, case=$readReason")
            reportError(code + 210000, readReason)
        }
    }

    override fun onCreateAiPhotoTaskFailure(e: Throwable?) {

    }


    override fun onQueryAiPhotoTaskFailure(e: Throwable?) {

    }


    /**
     * Fills each empty imagePairs slot, in order, with the returned URLs and caches each URL under
     * its content key; URLs left over go to empty maskPairs slots. A non-200 code or an empty list
     * is reported as 120000 plus the code, and a missing body as 110000 plus the HTTP status.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {

        val resultBody = response?.body()
        if (resultBody != null) {
            val paths = resultBody.d
            if (resultBody.c != 200 || paths.isEmpty()) {
                val readReason = if (resultBody.d == null) {
                    //code!=200| d=null
                    "code=${resultBody.c}, body.d(url)=null, msg=${resultBody.m}"
                } else {
                    //code!=200| d!=null
                    "code=${resultBody.c}, msg=${resultBody.m}"
                }
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", readReason)
                Log.e(TAG, "PictureDetectTask::Error! fun->uploadFaceImageSuccess, cause= $readReason")
                reportError(resultBody.c + 120000, readReason)
            } else {
                //code==200 | body!=null，检查mask是否已经上传
                for (path in paths) {
                    var recorded = false
                    // 遍历传入的array
                    for (i in imagePairs.indices) {
                        if (TextUtils.isEmpty(imagePairs[i].second)) {
                            val key = imagePairs[i].first
                            imagePairs[i] = Pair(key, path)
                            // md5和url做缓存
                            CacheUtils.putCache(appContext, key,
                                BaseModel.CacheData(path, key, System.currentTimeMillis()))
                            recorded = true
                            break
                        }
                    }
                    // 传入的array没有空位，就记录遮罩地址
                    if (!recorded) {
                        for (i in maskPairs.indices) {
                            if (TextUtils.isEmpty(maskPairs[i].second)) {
                                val key = maskPairs[i].first
                                maskPairs[i] = Pair(key, path)
                                Logger.debug(TAG, "Cache mask, md5= $key , url=$path")
                                // md5和url做缓存
                                CacheUtils.putCache(appContext, key,
                                        BaseModel.CacheData(path, key, System.currentTimeMillis()))
                                break
                            }
                        }
                    }
                }
                // Stage 3: all URLs are known, so the task is created with the image URLs in input
                // order, and the answer arrives in onCreatePictureDetectTaskResponse.
                maxCount = 3
                callback?.invoke(maxCount, this)
                mTaskListener?.onPathGroups(history, tempFiles.map { it.absolutePath }.toMutableList(), imagePairs.map { it.second }.toMutableList())
                val maskUrl = maskPairs.map{it.second}.getOrNull(0)
                Logger.debug(TAG, "mask used to create task upload done = $maskUrl")
                // The maskUrl header is added only when a leftover URL was recorded; otherwise the
                // request headers are left unchanged.
                if (!maskUrl.isNullOrEmpty()) {
                    headers.put("maskUrl", maskUrl)
                }


                service.createPictureDetectTask(
                    appContext, cacheKey, signature.orEmpty(), imagePairs.map { it.second }, retryCount)
            }
        } else {
            var code = 0
            val readReason = if (response == null) {
                //response=null
                "response=null"
            } else if (response.body() == null) {
                //body=null
                code = response.code()
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                //response!=null
                code = response.code()
                "code=${response.code()}, msg=${response.message()}"
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", readReason)
            Log.e(TAG, "PictureDetectTask::Error! fun->uploadFaceImageSuccess, case=$readReason")
            reportError(code + 110000, readReason)

        }
    }

    override fun onGetFaceInfoResponse(response: Response<PictureDetectResponse>?) {

    }

    override fun onGetFaceInfoFailure(e: Throwable?) {

    }

    override fun onRequestFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?) {

    }

    override fun onQueryFaceKeyTaskResponse(response: Response<FaceKeyResultBean>?) {

    }

    override fun onRequestFaceKeyTaskFailure(e: Throwable?) {

    }

    override fun onCreateAiPhotoModelResponse(response: Response<CreateModelResult>?) {

    }

    override fun onCreateAiPhotoModelFailure(e: Throwable?) {

    }

    override fun onQueryAiPhotoModelsResponse(response: Response<CreateModelResultList>?) {

    }

    override fun onQueryAiPhotoModelsFailure(e: Throwable?) {

    }

    override fun onQueryFaceKeyTaskFailure(e: Throwable?) {

    }

    companion object {
        private const val TAG = "PictureDetectTask"
    }
}
