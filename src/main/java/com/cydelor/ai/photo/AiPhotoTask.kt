/*
 * Runs one image-generation job on top of BaseFaceTask. submit validates the input images,
 * compresses them on a background coroutine (reusing cached compressed copies), uploads those
 * without a cached URL, and then asks the server to create the job. Server replies arrive through
 * the AiPhotoCallback methods. An async reply starts two mainHandler messages, handled in
 * onMessage: one advances simulated progress and the other polls for the result. A finished job
 * either ends at 100 or, when downloading was enabled in configure, downloads every output into
 * the save directory and blends download progress into the total. maxCount is advanced as a stage
 * number at each step and reported through callback, and every failure goes through
 * handleError. configure must run before submit, because mService is lateinit.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.aigc.UrlData
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.image2video.PictureDetectResponse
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
 * Only the photo-task, upload and result callbacks of AiPhotoCallback do any work; the other
 * overrides have empty bodies, so those replies are ignored.
 */
class AiPhotoTask(mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {
    /**
     * Turns a failure into either a delayed retry or the end of the task. Only code 5000, which
     * onAiPhotoResultResponse and onAiPhotoResultFailure use for a failed poll, is retried. While mode is
     * below 2 and polling is enabled, the next poll is rescheduled 1 s out and mode grows. Because
     * a good poll resets mode to 0, two failed polls in a row are retried and the third ends the
     * task. Ending reports onError before start3, which matters because start3 clears the state
     * listener.
     */
    private fun handleError(errCode: Int, errMsg: String) {
        with(HashMap<String, String>()) {
            put("reason", (errCode + 2000000).toString())
            put("errorMsg", errMsg + "")
        }

        when (errCode) {
            5000 -> {
                if (mMode < 2 && isEnabled) {
                    mainHandler.removeMessages(QUERY_PROGRESS)
                    mainHandler.sendEmptyMessageDelayed(QUERY_PROGRESS, 1000)
                    mMode++
                } else {
                    mainHandler.removeMessages(UPDATE_PROGRESS)
                    mainHandler.removeMessages(QUERY_PROGRESS)
                    mTaskListener?.onTaskFailed(errCode, errMsg)
                    start3()
                }
            }

            else -> {
                mainHandler.removeMessages(UPDATE_PROGRESS)
                mainHandler.removeMessages(QUERY_PROGRESS)
                mTaskListener?.onTaskFailed(errCode, errMsg)
                start3()
            }
        }
    }

    override val taskType: Int
        get() = 4

    companion object {
        private const val TAG = "AIGCTask"
        /**
         * Message ids for mainHandler. UPDATE_PROGRESS drives updateProgress, and QUERY_PROGRESS
         * triggers a poll in onMessage. They must differ because removeMessages cancels by id.
         */
        private const val UPDATE_PROGRESS = 100
        private const val QUERY_PROGRESS = 101
    }

    private val appContext = mContext
    private lateinit var mService: AiPhotoServer
    /**
     * Number of outputs queued for download. The task finishes only when finishedCount catches up
     * with it; start3 zeroes both counters.
     */
    var totalCount = 0
    var finishedCount = 0
    /**
     * Progress value captured when the job succeeds; download progress fills only the span between
     * this value and 100.
     */
    private var progressBase = 0f

    /**
     * Server-estimated wait. Zero means no estimate has arrived yet, and onCreateAiPhotoTaskSuccess
     * relies on that to start the progress ticks only once.
     */
    private var waitTimeMillis: Long = 0L

    //记录任务提交成功的时间，用于轮询结果的超时判断
    private var requestTime: Long = 0L
    /**
     * Receives every new maxCount stage together with this task, including stage 8 after start3.
     */
    var callback: ((Int, AiPhotoTask) -> Unit)? = null
    private val history = ArrayList<String>()
    private var traceId = ""
    var taskTag: String? = null

    //为true时，轮询和进度更新不立即执行，而是暂存为Runnable
    private var postDeferred = false

    /**
     * The last deferred poll and the last deferred tick. Each new deferred message overwrites the
     * stored one, and start3 drops both.
     */
    private var pollRunnable: Runnable? = null
    private var progressRunnable: Runnable? = null

    /**
     * Ceiling for simulated progress. configure sets it to 90 when autoDownload is on and to 95
     * otherwise.
     */
    private var progressLimit = 90

    /**
     * 5 * 60 * 1000 = 300 000 ms, measured from requestTime on every QUERY_PROGRESS.
     */
    private val timeoutMillis = 5 * 60 * 1000L

    /**
     * One pair per image, in tempFiles order: the cache key (file key plus "_fusion") and its
     * uploaded URL, which stays empty until onUploadResponse fills it. createAiPhotoTask receives
     * the URLs in this order.
     */
    private val facePairs = mutableListOf<Pair<String, String>>()
    private val maskPairs = mutableListOf<Pair<String, String>>()

    /**
     * Percent done per download URL. Their average drives overall progress while files download.
     */
    val downloadProgress = HashMap<String, Int>()

    override fun onCreateAiPhotoModelSuccess(response: Response<CreateModelResult>?) {
    }

    override fun onCreateAiPhotoModelFailure(e: Throwable?) {
    }

    override fun onQueryAiPhotoModelsFailure(e: Throwable?) {
    }

    override fun onCustomModelsResponse(response: Response<CustomModelResponse>?) {
    }

    override fun onCustomModelsFailure(e: Throwable?) {
    }

    override fun onCreateCustomModelSuccess(response: Response<CustomModelResponse>?) {
    }

    override fun onCreateCustomModelFailure(e: Throwable?) {
    }

    override fun onQueryAiPhotoModelsSuccess(response: Response<CreateModelResultList>?) {
    }

    override fun onGetFaceInfoFailure(e: Throwable?) {
    }

    override fun onCreatePictureDetectTaskSuccess(response: Response<Image2VideoResponse>?) {
    }

    override fun onCreatePictureDetectTaskFailure(e: Throwable?) {
    }

    override fun onCancelCustomModelSuccess(response: Response<CancelResponse>?) {
    }

    override fun onCancelCustomModelFailure(e: Throwable?) {
    }

    /**
     * Handles the reply to createAiPhotoTask. At stage 4 or above the job was already accepted or
     * the task has ended, so a late reply is dropped. Failures are offset by kind: a missing body
     * gives the HTTP code + 210000 (a 500 becomes 210500; a null response gives 210000), and a bad
     * payload gives body.c + 220000.
     */
    override fun onCreateAiPhotoTaskSuccess(task: Response<Image2VideoResponse>?) {
        if (maxCount >= 4) {
            return
        }
        val body = task?.body()
        if (body == null) {
            var code = 0
            val cause = when {
                task == null -> "response=null"

                task.body() == null -> {
                    code = task.code()
                    "body=null, code=${task.code()}, msg=${task.message()}"
                }

                else -> {
                    code = task.code()
                    "code=${task.code()}, msg=${task.message()}"
                }
            }
            Log.e(TAG, "AIGCTask::Error! fun->requestAIGCSuccess, case=$cause")
            handleError(code + 210000, cause)
        } else if (body.c != 200 //response not right format of data
            || body.d == null
            || body.d.jobId == null
        ) {
            val cause = when {
                body.d == null -> {
                    "code=${body.c}, d=null, msg=${body.m}"
                }

                body.d.jobId == null -> {
                    "code=${body.c}, jobId=null, msg=${body.m}"
                }

                else -> {
                    "code=${body.c}, jobId=${body.d.jobId}, msg=${body.m}"
                }
            }
            Log.e(TAG, "AIGCTask::Error! fun->requestAIGCSuccess, cause=$cause")
            handleError(body.c + 220000, cause)

        } else {
            // Stamps acceptance so that the 5-minute poll timeout in onMessage counts from here.
            requestTime = System.currentTimeMillis()
            requestId = body.d.jobId
            val async = body.d.async
            if (requestId == null) {
                return
            }
            // Async job. Enabling isEnabled is what lets handleError retry failed polls. Stage 4
            // then blocks any later creation reply.
            if (async) {
                isEnabled = true

                maxCount = 4
                callback?.invoke(maxCount, this)

                mTaskListener?.onTaskStarted(this)
                val waitTime = body.d.waitTime
                // Example for a first reply with waitTime 0: the wait becomes 30 000 ms. A tick
                // then fires every 30000 / 90 / 5 = 66 ms and adds 0.2, reaching 90 after 450
                // ticks (about the wait). The first poll comes at 30000 / 3 = 10 000 ms. If a wait
                // is already known, only a poll is scheduled, at a sixth of the wait but no sooner
                // than 3 s.
                if (waitTimeMillis == 0L) {
                    setWaitTime(if (waitTime > 0) (waitTime * 1000).toLong() else 30_000L)
                    mainHandler.sendEmptyMessageDelayed(
                        UPDATE_PROGRESS,
                        waitTimeMillis / progressLimit / 5
                    )
                    mainHandler.sendEmptyMessageDelayed(
                        QUERY_PROGRESS,
                        (waitTimeMillis / 3).toLong()
                    )
                } else {
                    mainHandler.sendEmptyMessageDelayed(
                        QUERY_PROGRESS,
                        (waitTimeMillis / 6).coerceAtLeast(3000L)
                    )
                }
            } else {
                //直接返回结果
                isEnabled = false
                // Synchronous job: the creation reply already carries the result, so it is parsed
                // as if it were a poll reply.
                onAiPhotoResultResponse(task)
            }
        }
    }

    /**
     * Polls the job. It needs both requestId and cacheKey; without them it returns without
     * scheduling anything, so polling stops until another QUERY_PROGRESS is sent.
     */
    private fun requestResult() {
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(cacheKey)) {
            return
        }
        mService.queryAiPhotoTask(appContext, cacheKey, requestId!!, signature.orEmpty())
    }

    override fun onCreateAiPhotoTaskFailure(e: Throwable?) {
        Log.e(TAG, "AIGCTask::Error! fun->requestAIGCFailure, throwable = $e")
        // Network failures during creation get their code and message from handleNetworkError
        // using base 200000.
        val error = handleNetworkError(200000, e)
        handleError(error.code, error.message)
    }

    /**
     * Every later tick interval and poll delay is derived from the stored value, and the task listener
     * is told the new wait.
     */
    private fun setWaitTime(time: Long) {
        this.waitTimeMillis = time
        mTaskListener?.onElapsed(time)
    }

    /**
     * Each tick adds 0.2 and reports it. The tick reschedules itself only while progress is below
     * progressLimit, so simulated progress halts once it reaches the limit.
     */
    private fun updateProgress() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < progressLimit) {
            mainHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, waitTimeMillis / progressLimit / 5)
        }
    }

    /**
     * Handles a poll reply, and also the synchronous creation reply. A missing body is reported as
     * 5000, so handleError treats it as a retryable poll failure. A body.c other than 200, or a
     * missing body.d, ends the task with body.c + 320000. A good reply resets mode so retries
     * start over, and a positive waitTime replaces the wait used for later poll intervals.
     */
    override fun onAiPhotoResultResponse(task: Response<Image2VideoResponse>?) {
        val body = task?.body()
        if (body == null) {
            val cause = when {
                task == null -> "response=null"

                task.body() == null -> "body=null, code=${task.code()}, msg=${task.message()}"

                else -> "code=${task.code()}, msg=${task.message()}"
            }
            Log.e(TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$cause")
            handleError(5000, cause)
        } else if (body.c != 200 // response failure
            || body.d == null // response failure
        ) {
            val cause: String
            if (body.d == null) {
                cause = "code=${body.c}, d=null, msg=${body.m}"
            } else {
                cause = "code=${body.c}, msg=${body.m}"
            }
            Log.e(TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$cause")
            handleError(body.c + 320000, cause)

        } else {
            mMode = 0
            if (body.d.waitTime > 0) {
                val waitTime = (body.d.waitTime * 1000).toLong()
                setWaitTime(waitTime)
            }
            val result =
                "c=200, status=${body.d.jobStatus}, msg=${body.m}"
            // Branches on jobStatus. Any status not matched below is treated as still running.
            when (body.d.jobStatus) {
                "success" -> {
                    mainHandler.removeMessages(UPDATE_PROGRESS)
                    // Example: with a base of 60 and downloads averaging 50, progress becomes 60 +
                    // 50 * 40 / 100 = 80.
                    progressBase = currentProgress

                    val output = body.d

                    Log.d(TAG, "AIGCTask::getAIGCResultSuccess output = $output")

                    output.urlListObjects?.firstOrNull()?.let { mTaskListener?.onResultUrlChanged(it.url) }

                    // autoDownload holds autoDownload from configure. When it is set, every
                    // response URL is downloaded and the task finishes in the download callbacks;
                    // otherwise it finishes right here at 100.
                    if (autoDownload) {
                        for ((index, item) in output.responseUrls.withIndex()) {
                            totalCount++
                            downloadVideo(index, UrlData(item, true, ""))
                        }
                    } else {
                        currentProgress = 100f
                        mTaskListener?.onProgressUpdate(currentProgress)
                        mTaskListener?.onIdle()
                        start3()
                    }
                }

                "fail" -> {
                    Log.e(TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$result")
                    // Clears every pending tick and poll so that nothing runs after the error is
                    // reported.
                    mainHandler.removeCallbacksAndMessages(null)
                    handleError(323000, body.d.jobReason)
                }

                "\u5176\u4ed6\u9519\u8bef" -> {
                    Log.e(TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$result")
                    mainHandler.removeCallbacksAndMessages(null)
                    handleError(-8, result)
                    handleError(323100, body.d.jobReason)
                }

                else -> {
                    Log.d(TAG, "AIGCTask::getAIGCResultSuccess, result = $result")
                    // Still running. The pending poll is removed first so that only one stays
                    // queued, then a new one is set a sixth of the wait away and no sooner than 3
                    // s. Example: a wait of 12 000 ms gives 2 000, which is raised to 3 000.
                    mainHandler.removeMessages(QUERY_PROGRESS)
                    mainHandler.sendEmptyMessageDelayed(
                        QUERY_PROGRESS,
                        (waitTimeMillis / 6).coerceAtLeast(3000L)
                    )
                }
            }
        }
    }

    /**
     * A network failure while polling uses 5000, so it is retried the same way as an empty reply.
     */
    override fun onAiPhotoResultFailure(e: Throwable?) {
        val cause = e?.message ?: "Unknown"
        Log.e(TAG, "AIGCTask::getAIGCResultFailure, cause=$cause")
        handleError(5000, cause)
    }

    /**
     * Only a task at stage 0 proceeds, so a second submit, or one after start3, is ignored.
     * Checks run in this order: with downloads on, outputPath (the save dir) must be non-empty and
     * loses one trailing separator; imagePaths and headers must both be non-empty; and every image
     * must exist. Any failed check ends the task through handleError. The remaining work runs on
     * Dispatchers.Default, so the listener calls made inside the coroutine happen off the main
     * thread.
     */
    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        if (maxCount > 0) {
            return
        }

        if (autoDownload) {
            // save dir must not be empty; a trailing separator is stripped
            if (outputPath.isNullOrEmpty()) {
                handleError(31100, "invalid parameter")
                return
            }
            if (outputPath!!.endsWith(File.separator)) {
                outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
            }
        }

        val imagePaths = aiFaceRequestParam.images
        val headers = aiFaceRequestParam.headers

        if (imagePaths.isNullOrEmpty() || headers.isNullOrEmpty()) {
            handleError(31802, "invalid parameter")
            return
        }

        imagePaths.forEach { imagePath ->
            if (File(imagePath).exists().not()) {
                handleError(31500, "invalid parameter")
                return
            }
        }

        this.headers = headers
        isRunning = false
        // history keeps the original paths. Its order fixes the order of tempFiles, facePairs and
        // the URLs sent to the server.
        history.clear()
        history.addAll(imagePaths)

        // From here on the service reports to this task; start3 detaches it again.
        mService.setListener(this)

        tempFiles.clear()

        CoroutineScope(Dispatchers.Default).launch {
            for (i in 0..history.size - 1) {
                tempFiles.add(File(history[i]))
            }
            //compress image
            maxCount = 1
            callback?.invoke(maxCount, this@AiPhotoTask)
            mTaskListener?.onStart()
            // Stage 7 or 8 means reset or start3 ran in the meantime. The coroutine checks this
            // before and after compressing, so a cancelled or released task does no further work.
            if (maxCount >= 7) {
                return@launch
            }
            // A start3 during this stage clears tempFiles, which ends the job here.
            try {
            for (i in 0 until tempFiles.size) {
                if (!FileUtils.exists(tempFiles[i])) {
                    handleError(31600, "file does not exist!")
                    return@launch
                }
                val hasCompressPicture: BaseModel.CacheCompressData? = CacheUtils.getCache(
                    appContext,
                    CacheUtils.md5(history[i]),
                    BaseModel.CacheCompressData::class.java
                )
                if (hasCompressPicture != null) {
                    Logger.debug(TAG, " compress has cache:${hasCompressPicture.path},md5:${CacheUtils.md5(history[i])}")
                } else {
                    Logger.debug(TAG, " compress no cache:,md5:${CacheUtils.md5(history[i])}")
                }
                // These checks only log whether the cached copy is still on disk; the actual
                // decision is made below.
                hasCompressPicture?.let {
                    if (File(hasCompressPicture.path).exists()) {
                        Logger.debug(TAG, " compress file is exists：${hasCompressPicture.path}")
                    } else{
                        Logger.debug(TAG, " compress file not found：${hasCompressPicture.path}")
                    }
                }
                // A cached compressed copy is reused only when it is younger than 43 200 000 ms
                // (12 hours), its path is non-empty, the file still exists and the original was not
                // modified after it was made. Otherwise any stale entry is removed and the image is
                // compressed again to JPEG at the requested resolution and size. The new path is
                // cached under CacheUtils.md5 of the original path.
                if (hasCompressPicture != null
                    && System.currentTimeMillis() - hasCompressPicture.t < 43200000L
                    && !TextUtils.isEmpty(hasCompressPicture.path)
                    && File(hasCompressPicture.path).exists()
                    && File(history[i]).lastModified() <= hasCompressPicture.t
                ) {
                    Logger.debug(TAG, "find compress image")
                    tempFiles[i] = File(hasCompressPicture.path)
                } else {
                    hasCompressPicture?.let {
                        Logger.debug(TAG, "expire,delete compress file")
                        CacheUtils.removeCache(appContext, CacheUtils.md5(history[i]))
                    }
                    val compressedFile = Compressor.compress(appContext, tempFiles[i]) {
                        addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(aiFaceRequestParam.fileSize)
                    }
                    tempFiles[i] = compressedFile
                    CacheUtils.putCache(
                        appContext,
                        CacheUtils.md5(history[i]),
                        BaseModel.CacheCompressData(
                            compressedFile.absolutePath,
                            CacheUtils.md5(history[i]),
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(TAG, " compress add image path:${compressedFile.absolutePath},md5:${CacheUtils.md5(history[i])}")
                }
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }

            if (maxCount >= 7) {
                return@launch
            }

            // processImages may swap images. A returned path that is non-empty and exists replaces
            // the file at the same index; any other entry, or a null list, keeps the compressed
            // file.
            val rList = mTaskListener?.onCompressedPaths(tempFiles.map { it.absolutePath }.toMutableList())
            if (rList != null) {
                rList.forEachIndexed { index, s ->
                    if (!TextUtils.isEmpty(s)) {
                        val f = File(s)
                        if (f.exists()) {
                            tempFiles[index] = f
                        }
                    }
                }
            }

            //upload pictures
            val toUploadFile = mutableListOf<Pair<String, String>>()

            // An uploaded URL younger than 12 hours is reused. Otherwise the entry is dropped, the
            // file is queued for upload and an empty placeholder goes into facePairs, so facePairs
            // always keeps one slot per image.
            tempFiles.forEach { file ->
                val md5 = CacheUtils.getFileMd5(file) + "_fusion"
                val cached = CacheUtils.getCache(appContext, md5, BaseModel.CacheData::class.java)
                if (cached != null && System.currentTimeMillis() - cached.t < 43200000L && !TextUtils.isEmpty(
                        cached.url
                    )
                ) {
                    facePairs.add(md5 to cached.url)
                } else {
                    if (cached != null) {
                        CacheUtils.removeCache(appContext, md5)
                    }
                    toUploadFile.add(md5 to file.absolutePath)
                    facePairs.add(md5 to "")
                }

            }

            taskTag = null
            maskPairs.clear()

            // If anything needs uploading, the task moves to stage 2 and processing continues in
            // onUploadResponse. Otherwise every URL was cached, so the task moves to stage 3 and
            // the job is created right away.
            if (toUploadFile.size > 0) {

                //Put all images into parts
                val parts = ArrayList<MultipartBody.Part>()
                // A part whose creation throws NullPointerException is skipped. If no parts
                // remain, the task ends with 31700.
                for ((md5, path) in toUploadFile) {
                    try {
                        val part = CacheUtils.createFilePart(path, "files", md5)
                        parts.add(part)
                    } catch (e: NullPointerException) {
                    }
                }
                if (parts.isEmpty()) {
                    Log.e(TAG, "AIGCTask::Error! fun->requestAIGC params error, finish")
                    handleError(31700, "internal error!")
                    return@launch
                }
                maxCount = 2
                callback?.invoke(maxCount, this@AiPhotoTask)
                mTaskListener?.onFilePaths(history, tempFiles.map { it.absolutePath }.toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                mService.uploadImages(appContext, cacheKey, signature.orEmpty(), parts)
            } else {
                maxCount = 3
                callback?.invoke(maxCount, this@AiPhotoTask)
                mTaskListener?.onPathGroups(
                    history,
                    tempFiles.map { it.absolutePath }.toMutableList(),
                    facePairs.map { it.second }.toMutableList()
                )

                // The first mask URL, when non-empty, is sent to the server as the maskUrl header.
                val mask = maskPairs.map { it.second }.getOrNull(0)
                Logger.debug(TAG, "mask used to create task directly= $mask")
                if (!TextUtils.isEmpty(mask)) {
                    this@AiPhotoTask.headers.put("maskUrl", mask!!)
                }
                // userToken holds loraId from configure and is asserted non-null here.
                mService.createAiPhotoTask(
                    appContext,
                    cacheKey,
                    signature.orEmpty(),
                    facePairs.map { it.second },
                    retryCount,
                    userToken!!,
                    this@AiPhotoTask.headers,
                    traceId
                )
            }
        }
    }

    /**
     * Handles the upload reply. A missing body gives the HTTP code + 110000. A body.c other than
     * 200, or an empty body.d, gives body.c + 120000. Both failure paths call onUploadFailed
     * before ending the task.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()

        if (body == null) {
            var code = 0
            val cause = when {
                response == null -> "response=null"

                response.body() == null -> {
                    code = response.code()
                    "body=null, code=${response.code()}, msg=${response.message()}"
                }

                else -> {
                    code = response.code()
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            mTaskListener?.onKeyValue(
                "AIface_loadingPage_upload_failed",
                cause
            )
            Log.e(TAG, "AIGCTask::Error! fun->uploadFaceImageSuccess, case=$cause")
            handleError(code + 110000, cause)
        } else if (body.c != 200 || body.d.isNullOrEmpty()) {
            val cause: String
            if (body.d == null) {
                cause = "code=${body.c}, body.d(url)=null, msg=${body.m}"
            } else {
                cause = "code=${body.c}, msg=${body.m}"
            }
            mTaskListener?.onKeyValue(
                "AIface_loadingPage_upload_failed",
                cause
            )
            Log.e(TAG, "AIGCTask::Error! fun->uploadFaceImageSuccess, cause= $cause")
            handleError(body.c + 120000, cause)
        } else {
            //fill each uploaded url into the first pair still waiting for one
            body.d.forEach { str ->
                val faceIndex = facePairs.indexOfFirst {
                    TextUtils.isEmpty(it.second)
                }
                if (faceIndex >= 0) {
                    val faceKey = facePairs[faceIndex].first
                    facePairs[faceIndex] = faceKey to str
                    CacheUtils.putCache(
                        appContext,
                        faceKey,
                        BaseModel.CacheData(
                            str,
                            faceKey,
                            System.currentTimeMillis()
                        )
                    )
                } else {
                    val maskIndex = maskPairs.indexOfFirst {
                        TextUtils.isEmpty(it.second)
                    }
                    if (maskIndex >= 0) {
                        val maskKey = maskPairs[maskIndex].first
                        maskPairs[maskIndex] = maskKey to str

                        Logger.debug(TAG, "Cache mask, md5= $maskKey , url=$str")
                        CacheUtils.putCache(
                            appContext,
                            maskKey,
                            BaseModel.CacheData(str, maskKey, System.currentTimeMillis())
                        )
                    }
                }
            }

            //Request Synthesis
            maxCount = 3
            // From here the flow matches the no-upload branch of submit: stage 3, onPathGroups,
            // an optional maskUrl header, then createAiPhotoTask.
            callback?.invoke(maxCount, this)
            mTaskListener?.onPathGroups(
                history,
                tempFiles.map { it.absolutePath }.toMutableList(),
                facePairs.map { it.second }.toMutableList())
            val mask = maskPairs.map { it.second }.getOrNull(0)
            Logger.debug(TAG, "mask used to create task upload done = $mask")
            if (!TextUtils.isEmpty(mask)) {
                headers.put("maskUrl", mask!!)
            }
            mService.createAiPhotoTask(
                appContext,
                cacheKey,
                signature.orEmpty(),
                facePairs.map { it.second },
                retryCount,
                userToken!!,
                headers,
                traceId
            )
        }
    }

    override fun onUploadFailure(e: Throwable?) {
        Log.e(TAG, "AIGCTask::Error! fun->requestAIGCFailure, throwable = $e")
        // Network failures during upload are mapped with base 100000.
        val error = handleNetworkError(100000, e)
        handleError(error.code, error.message)
    }

    /**
     * Downloads one output into outputPath. When detect is false, the file name is a timestamp plus the
     * index with a .png suffix. When detect is true, everything after the first "/" of the URL is
     * kept, e.g. "a/b/c.png" becomes "b/c.png". A path that falls outside outputPath ends the task with
     * 31100, and its progress entry is removed first.
     */
    private fun downloadVideo(modelIndex: Int, urlData: UrlData) {

        downloadProgress[urlData.url] = 0

        var newDownloadPath: String

        Log.d(TAG, "AIGCTask::download video url=${urlData.url}")
        if (!urlData.detect) {
            newDownloadPath = "${System.currentTimeMillis() + modelIndex}.png"
        } else {
            val index = urlData.url.indexOf("/") + 1
            newDownloadPath = urlData.url.substring(index)
        }
        newDownloadPath = "$outputPath${File.separator}$newDownloadPath"

        if (!isInsideDir(outputPath ?: "", newDownloadPath)) {
            Log.e(TAG, "AIGCTask::Error! fun->downloadVideo, invalid save path=$newDownloadPath")
            downloadProgress.remove(urlData.url)
            handleError(31100, "invalid parameter")
            return
        }

        maxCount = 5
        callback?.invoke(maxCount, this)
        // downloader is asserted non-null here even though configure accepts null.
        downloader!!.download(urlData.url, newDownloadPath,
            object : DownloadListener {
                override fun onStart() {
                    mTaskListener?.onDownloadStart(urlData.url)
                }

                override fun onDownloadFailure(errCode: Int, errMsg: String?) {
                    val msg = errMsg ?: "Unknown"
                    Log.e(
                        TAG,
                        "AIGCTask::Error! fun->downloadVideo, download video failure, msg=$msg"
                    )
                    handleError(errCode, msg)
                }

                override fun onProgress(progress: Int) {
                    downloadProgress[urlData.url] = progress
                    var sum = 0
                    for (d in downloadProgress) {
                        sum += d.value
                    }
                    // The size is never zero here, because this URL's entry was just set. Example:
                    // entries at 100, 50 and 0 average 50 through integer division.
                    val average = sum / downloadProgress.size
                    this@AiPhotoTask.currentProgress =
                        progressBase + average * (100 - progressBase) / 100f
                    mTaskListener?.onProgressUpdate(this@AiPhotoTask.currentProgress) //upload progress to caller
                }

                // A null savePath is handled as failure 434100. When every counted download has
                // finished, the task moves to stage 6, keeps the last savePath as resultSavePath, then
                // calls onIdle and start3.
                override fun onFinish(savePath: String?) {
                    if (savePath == null) {
                        onDownloadFailure(434100, "save failed!")
                    } else {
                        Log.d(TAG, "AIGCTask::download save path=$savePath")
                        finishedCount++
                        if (totalCount == finishedCount) {
                            currentProgress = 100f
                            mTaskListener?.onProgressUpdate(currentProgress) //upload progress to caller
                        }

                        urlData.savePath = savePath

                        mTaskListener?.onDownloadComplete(savePath)

                        Log.d(TAG, "AIGCTask::download save path=$savePath")
                        if (totalCount == finishedCount) {
                            maxCount = 6
                            callback?.invoke(maxCount, this@AiPhotoTask)
                            resultSavePath = savePath
                            mTaskListener?.onIdle()
                            start3()
                        }
                    }
                }
            })
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * separator appended to base keeps a sibling such as "/data/out2/x" from passing for
     * "/data/out". An I/O error while resolving counts as outside. Example: "/data/out/../x.png"
     * resolves to "/data/x.png" and fails.
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        return try {
            val base = File(baseDir).canonicalFile.path
            val target = File(path).canonicalFile.path
            val prefix = if (base.endsWith(File.separator)) base else base + File.separator
            target.startsWith(prefix)
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * Always cancels pending messages, even on a stopped task. It then moves to stage 7 only once,
     * and never lowers stage 7 or 8, so a released task stays released.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)

        if (maxCount >= 7) {
            return
        }
        maxCount = 7
        callback?.invoke(maxCount, this)
    }

    /**
     * A second call returns at once because of stage 8. Listeners are detached before stage 8 is
     * set, and progressListener is kept, so it still reports stage 8. Pairs, files, counters and
     * requestTime are all cleared.
     */
    override fun start3() {
        if (maxCount == 8) {
            return
        }
        //移除所有的callback、runnable，并解除监听
        mainHandler.removeCallbacksAndMessages(null)
        pollRunnable = null
        progressRunnable = null

        mService.setListener(null)
        this.assignStateListener(null)
        maxCount = 8
        callback?.invoke(maxCount, this)

        facePairs.clear()
        maskPairs.clear()
        tempFiles.clear()

        requestTime = 0

        finishedCount = 0
        totalCount = 0
    }

    override fun onFaceKeyResultFailure(throwable: Throwable?) {
    }

    override fun onFaceKeyResultResponse(response: Response<FaceKeyResultBean>?) {
    }

    override fun onFaceKeyTaskFailure(e: Throwable?) {
    }

    override fun onFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?) {
    }

    override fun onPictureDetectFailure(e: Throwable?) {
    }

    override fun onGetFaceInfoSuccess(response: Response<PictureDetectResponse>?) {
    }

    override fun onPictureDetectResponse(response: Response<PictureDetectResponse>?) {
    }

    /**
     * Dispatches the two handler messages. Either one is stored as a Runnable instead of run
     * directly while postDeferred is set.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            UPDATE_PROGRESS -> {
                if (postDeferred) {
                    progressRunnable = Runnable {
                        updateProgress()
                    }
                } else {
                    updateProgress()
                }
            }

            QUERY_PROGRESS -> {
                // The timeout check comes first. More than 300 000 ms after requestTime, reset
                // cancels everything pending and the task ends with 32900.
                if (System.currentTimeMillis() - requestTime > timeoutMillis) {
                    reset()
                    handleError(32900, "timeout")
                    return
                }
                if (postDeferred) {
                    pollRunnable = Runnable {
                        requestResult()
                    }
                } else {
                    requestResult()
                }
            }
        }
    }

    override fun startByJobId(jobId: String, progressValue: Float) {
    }

    /**
     * Must be called before submit. Parameters map to fields as they stand: templateid goes to
     * taskId, loraId to userToken, userid to cacheKey, userLevel to retryCount, autoDownload
     * to autoDownload, saveDir to outputPath, signKey to signature and token to traceId. submit,
     * requestResult and the createAiPhotoTask calls read these fields.
     */
    fun configure(
        templateid: String,
        service: AiPhotoServer,
        loraId: String?,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String
    ) {
        this.taskId = templateid
        this.mService = service
        this.userToken = loraId
        this.cacheKey = userid
        this.retryCount = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        progressLimit = if (autoDownload) 90 else 95
        this.outputPath = saveDir
        this.signature = signKey
        traceId = token
    }
}
