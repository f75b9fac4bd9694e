/*
 * Drives one face-fusion job from local images to a finished video. start validates the input
 * paths and compresses each image on an IO coroutine. It then reuses cached upload URLs or uploads
 * the remaining images, and enqueues the job. Server replies arrive through the FaceFusionCallback
 * methods, which move the state held in maxCount through the STATE_ constants and notify
 * callback and the task listener at each step. While the job is generating, two
 * self-rescheduling handler messages run side by side: one ticks a simulated progress toward
 * progressCap, the other polls the job status at intervals derived from the server's wait time.
 * configure must run before start or startByJobId, and every end path goes through reportError or
 * release, which clears messages and listeners and returns at once when called again.
 */
package com.cydelor.ai.facefusion

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.constants.TencentErrorCode
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.tencent.CancelResponse
import com.cydelor.ai.tencent.FaceDrivenResponse
import com.cydelor.ai.tencent.FaceDrivenResult
import com.cydelor.ai.util.FileUtils
import java.io.File
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils

internal class FaceFusionTask(private val mContext: Context) : BaseFaceTask(mContext), FaceFusionCallback {

    // Job status query deferred while paused.
    private var pendingQuery: Runnable? = null

    // Progress tick deferred while paused.
    private var pendingTick: Runnable? = null

    // Expected wait time of the job, ms.
    private var waitMillis = 0L
        set(value) {
            // Every assignment, including those from the enqueue and status replies, is forwarded
            // to the task listener so the expected wait can be shown.
            field = value
            mTaskListener?.onElapsed(value)
        }

    // Whether message handling is paused.
    private var paused = false

    // Progress at which the video download started.
    private var baseProgress = 0f

    // Upper bound of the simulated progress.
    private var progressCap = 90

    // Cache key and uploaded url of each image.
    private val fileUrls = mutableListOf<Pair<String, String>>()

    // Network client.
    private lateinit var mService: FaceFusionServer

    // Notified of every state change.
    var callback: ((Int, FaceFusionTask) -> Unit)? = null

    // Source images as given, and the template id.
    private val history = mutableListOf<String>()
    private var templateId: String? = null

    /**
     * Entry point for the two self-rescheduling messages. While paused, each message is parked as
     * a runnable instead of run, and a newer message of the same kind replaces the parked one, so
     * at most one tick and one query are held.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            MSG_TICK_PROGRESS -> {
                if (paused) {
                    pendingTick = Runnable { tickProgress() }
                } else {
                    tickProgress()
                }
            }

            MSG_GET_JOB_STATUS -> {
                if (paused) {
                    pendingQuery = Runnable { queryJobStatus() }
                } else {
                    queryJobStatus()
                }
            }
        }
    }

    /*
     * Execution task.
     *
     * @param srcImagesPath
     *            File path list.
     * @param running
     *            Flag sent with the enqueue request when no user level is set.
     * @param maxWidth
     *            Maximum width.
     * @param maxHeight
     *            Maximum height.
     * @param maxSize
     *            Maximum size.
     */
    fun start(
        srcImagesPath: MutableList<String>,
        running: Boolean,
        maxWidth: Int = DEFAULT_RESOLUTION_WIDTH,
        maxHeight: Int = DEFAULT_RESOLUTION_HEIGHT,
        maxSize: Long = DEFAULT_SIZE_1MB,
    ) {
        // Any state above 0 means the task already started or ended, so a second start is ignored.
        if (maxCount > 0) {
            return
        }
        // autoDownload is set by configure; when the video will be
        // downloaded, outputPath holds the save directory and must be present.
        if (autoDownload) {
            if (TextUtils.isEmpty(this.outputPath) || this.outputPath!!.isEmpty()) {
                reportError(-1, "invalid parameter")
                return
            }
            // A trailing separator is stripped because downloadVideo appends one when it builds
            // the file path; e.g. "/a/b/" becomes "/a/b" and the file becomes "/a/b/<millis>.mp4".
            if (this.outputPath!!.endsWith(File.separator)) {
                this.outputPath = this.outputPath!!.substring(0, this.outputPath!!.length - 1)
            }
        }

        // taskId and sourcePath are the project and model ids set by configure and are sent with
        // the enqueue request, so both are required.
        if (TextUtils.isEmpty(this.taskId) ||
            TextUtils.isEmpty(this.sourcePath)
        ) {
            reportError(-1, "invalid parameter")
            return
        }

        // Every source path must exist before any work starts; a single missing file fails the
        // whole task with -1.
        for (srcImagePath in srcImagesPath) {
            if (!File(srcImagePath).exists()) {
                reportError(-1, "invalid parameter")
                return
            }
        }

        // The running flag is kept for the enqueue request, which sends it as 1 or 0 when
        // retryCount is -1.
        isRunning = running
        // history keeps the original paths so onUploadSuccess can still report them after this
        // coroutine has returned.
        history.clear()
        history.addAll(srcImagesPath)
        // Registering here routes the upload, enqueue, query and cancel replies of mService to
        // this task's callbacks.
        mService.setCallback(this)
        tempFiles.clear()

        // 驗證
        CoroutineScope(Dispatchers.IO).launch {
            // 准备阶段 0 - > 1
            if (interceptors.isNotEmpty()) {
                // Each validator checks a path and may resolve it to another file. The resolved
                // file is used only when it is non-empty, differs from the input and exists;
                // otherwise the input path is kept.
                for (i in srcImagesPath.indices) {
                    var path = srcImagesPath[i]
                    for (validator in interceptors) {
                        if (!validator.check(path)) {
                            // A failed check ends the coroutine with -5 before anything is
                            // compressed or uploaded.
                            reportError(-5, "file does not exist!")
                            return@launch
                        }
                        val resolvedPath = validator.redirect(path)
                        if (!TextUtils.isEmpty(resolvedPath) && resolvedPath != path && File(
                                resolvedPath!!
                            ).exists()
                        ) {
                            path = resolvedPath
                        }
                    }
                    tempFiles.add(File(path))
                }
            } else {
                srcImagesPath.forEach { tempFiles.add(File(it)) }
            }

            // Reaching here moves the state to 1 and tells both listeners that preparation is
            // done.
            maxCount = STATE_PREPARED
            callback?.invoke(maxCount, this@FaceFusionTask)
            mTaskListener?.onStart()

            // release may have run during the listener callbacks above; the state then reads 8 and
            // the remaining stages are skipped.
            if (maxCount == STATE_FINISHED) {
                // The task has been released.
                return@launch
            }

            // Images are replaced in place in compressedImages by compressed JPEG copies bounded
            // by maxWidth x maxHeight and maxSize bytes; with the defaults that is 1280 x 1280 and
            // 1048576 bytes. A release during this stage clears tempFiles, which ends the job here.
            try {
            for (i in tempFiles.indices) {
                if (!FileUtils.exists(tempFiles[i])) {
                    // The file cannot be decoded because it does not exist.
                    reportError(-1, "file does not exist!")
                    return@launch
                }
                tempFiles[i] = Compressor.compress(mContext, tempFiles[i]) {
                    addResolution(maxWidth, maxHeight)
                    addFormat(Bitmap.CompressFormat.JPEG)
                    addSize(maxSize)
                }
            }

            // 压缩完成
            // 上传阶段 2 - > 3
            if (maxCount == STATE_FINISHED) {
                // The task has been released.
                return@launch
            }

            // The listener may substitute paths by index. A substitute is taken only when it is
            // non-empty and its file exists; otherwise the compressed file stays.
            val filteredPaths = mTaskListener?.onCompressedPaths(tempFiles.map { it.absolutePath }.toMutableList())
            filteredPaths?.forEachIndexed { index, value ->
                if (!TextUtils.isEmpty(value)) {
                    val file = File(value)
                    if (file.exists()) {
                        tempFiles[index] = file
                    }
                }
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == STATE_FINISHED) return@launch
                throw e
            }

            // Splits the images into those whose URL can be reused from the cache and those that
            // must be uploaded. fileUrls gets one entry per image, in compressedImages order, with
            // an empty URL as placeholder for each upload.
            val uploadFiles = mutableListOf<Pair<String, String>>()
            for (file in tempFiles) {
                // The suffix keeps these cache entries apart from other entries for the same file.
                val key = CacheUtils.getFileMd5(file) + "_tencent_fusion"
                val cache = CacheUtils.getCache(mContext, key, BaseModel.CacheData::class.java)
                // A cached URL is reused only if it is non-empty and younger than
                // CACHE_VALID_MILLIS; e.g. an entry written 13 hours ago is removed and the image
                // is uploaded again.
                if (cache != null && System.currentTimeMillis() - cache.t < CACHE_VALID_MILLIS && !TextUtils.isEmpty(
                        cache.url
                    )
                ) {
                    fileUrls.add(Pair(first = key, second = cache.url))
                } else {
                    if (cache != null) {
                        CacheUtils.removeCache(mContext, key)
                    }
                    uploadFiles.add(Pair(first = key, second = file.absolutePath))
                    fileUrls.add(Pair(first = key, second = ""))
                }
            }
            if (uploadFiles.isNotEmpty()) {
                // Upload resources.
                val list = mutableListOf<MultipartBody.Part>()
                // Each part is named by its cache key under the "files" field; a part whose
                // creation throws NullPointerException is dropped together with its placeholder.
                for ((name, value) in uploadFiles) {
                    try {
                        val part = CacheUtils.createFilePart(value, "files", name)
                        list.add(part)
                    } catch (_: NullPointerException) {
                        fileUrls.remove(Pair(name, ""))
                    }
                }
                // If no part could be built there is nothing to send, so the task fails with -1.
                if (list.isEmpty()) {
                    // Generation of requests failed.
                    Log.e(TAG, "FaceFusionTask::Error! fun->requestFaceDriven params error, finish")
                    reportError(-1, "internal error!")
                    return@launch
                }

                maxCount = STATE_UPLOADED
                callback?.invoke(maxCount, this@FaceFusionTask)
                mTaskListener?.onFilePaths(srcImagesPath, tempFiles.map { it.absolutePath }.toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                // The coroutine ends here; the flow continues in onUploadSuccess or
                // onUploadFailure.
                mService.uploadImages(mContext, list)
                return@launch
            } else {
                // All URLs came from the cache, so the upload stage is skipped and the state goes
                // straight from 1 to 3.
                maxCount = STATE_ENQUEUE
                callback?.invoke(maxCount, this@FaceFusionTask)
                mTaskListener?.onPathGroups(
                    srcImagesPath,
                    tempFiles.map { it.absolutePath }.toMutableList(),
                    fileUrls.map { it.second }.toMutableList())
                // The last argument is retryCount (the user level from configure), or the running
                // flag as 1 or 0 when it is -1; e.g. level -1 with running true sends 1, level 2
                // sends 2.
                mService.enqueue(
                    mContext,
                    taskId!!,
                    sourcePath!!,
                    templateId,
                    fileUrls.map { it.second }, if (retryCount == -1) if (isRunning) {
                        1
                    } else {
                        0
                    } else retryCount)
            }
        }
    }

    /**
     * Must run before start or startByJobId, because it sets the lateinit mService and the fields
     * those methods check. The ids go to taskId, sourcePath and templateId, the user level to
     * retryCount, autoDownload to autoDownload and saveDir to outputPath.
     */
    fun configure(service: FaceFusionServer,
                  projectId: String,
                  modelId: String,
                  templateId: String?,
                  autoDownload: Boolean,
                  downloader: Downloader?,
                  saveDir: String?,
                  userLevel: Int) {
        mService = service
        taskId = projectId
        sourcePath = modelId
        this.templateId = templateId
        retryCount = userLevel
        this.autoDownload = autoDownload

        this.downloader = downloader
        // When the video is downloaded afterwards, the download takes the rest of the progress.
        progressCap = if (autoDownload) 90 else 95
        outputPath = saveDir
    }

    /**
     * Does nothing for this task; jobs begin through start or startByJobId.
     */
    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
    }

    /**
     * Resumes an existing server job. Preparation, upload and enqueue are skipped, the state goes
     * to 4 and the job is queried at once; onFaceFusionResultSuccess then keeps polling. The
     * simulated progress tick is not started on this path.
     */
    override fun startByJobId(jobId: String, startProgress: Float) {
        // Only a task still in state 0 can be resumed.
        if (maxCount != 0) {
            return
        }
        if (jobId.isEmpty()) {
            reportError(-1, "invalid parameter")
            return
        }
        if (autoDownload) {
            if (TextUtils.isEmpty(this.outputPath) || this.outputPath!!.isEmpty()) {
                reportError(-1, "invalid parameter")
                return
            }
            if (this.outputPath!!.endsWith(File.separator)) {
                this.outputPath = this.outputPath!!.substring(0, this.outputPath!!.length - 1)
            }
        }
        // requestId holds the server job id used by status queries and by cancel.
        this.requestId = jobId
        mService.setCallback(this)
        maxCount = STATE_GENERATING
        mService.queryJob(mContext, jobId)
    }

    override val taskType: Int
        get() = 1

    /**
     * Image upload returned.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (body != null) {
            // URLs are matched to slots by order: each returned URL fills the first fileUrls entry
            // that is still empty and is cached with the current time, while cached entries keep
            // their URLs. E.g. entries [cached, "", ""] with URLs [u1, u2] become [cached, u1,
            // u2].
            if (body.c == 200 && !body.d.isNullOrEmpty()) {
                for (url in body.d) {
                    for (index in fileUrls.indices) {
                        if (TextUtils.isEmpty(fileUrls[index].second)) {
                            val key = fileUrls[index].first
                            fileUrls[index] = Pair(key, url)
                            CacheUtils.putCache(
                                mContext,
                                key,
                                BaseModel.CacheData(url, key, System.currentTimeMillis())
                            )
                            break
                        }
                    }
                }

                // With every URL known, the task moves to state 3 and sends the enqueue request
                // with the same arguments as start.
                maxCount = STATE_ENQUEUE
                callback?.invoke(maxCount, this@FaceFusionTask)

                mTaskListener?.onPathGroups(history,
                    tempFiles.map { it.absolutePath }.toMutableList(),
                    fileUrls.map { it.second }.toMutableList())
                mService.enqueue(mContext,
                    taskId!!,
                    sourcePath!!,
                    templateId,
                    fileUrls.map { it.second },
                    if (retryCount == -1) if (isRunning) 1 else 0 else retryCount)
                return
            }
            // A non-200 code or an empty URL list fails the task with -2, reporting the code and
            // message.
            val cause = if (body.d == null) {
                "code=" + body.c + ", body.d(url)=null" + ", msg=" + body.m
            } else {
                "code=" + body.c + ", " + "msg=" + body.m
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
            Log.e(
                TAG, "FaceFusionTask::Error! fun->uploadFaceImageSuccess, " + "cause= $cause"
            )
            reportError(-2, cause)
        } else {
            // The cause records whether the response itself was missing or only its body.
            val cause = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                "code=" + response.code() + ", msg=" + response.message()
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
            Log.e(
                TAG, "FaceFusionTask::Error! fun->uploadFaceImageSuccess, " + "case=$cause"
            )
            reportError(-2, cause)
        }
    }

    /**
     * Upload image, failure.
     */
    override fun onUploadFailure(throwable: Throwable?) {
        Log.e(TAG, "FaceFusionTask::Error! fun->requestFaceFusionFailure, throwable = $throwable")
        // A socket timeout is reported as -4; any other failure is reported as -2 with its
        // message.
        if (throwable is SocketTimeoutException) {
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", "timeout")
            reportError(-4, "timeout")
        } else {
            val message = throwable?.message ?: "Unknown"
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", message)
            reportError(-2, message)
        }
    }

    /**
     * Face swap replies are ignored by this task.
     */
    override fun onFaceSwapResponse(response: Response<FaceSwapResponse>?) {
    }

    override fun onFaceSwapFailure(throwable: Throwable?) {
    }

    /**
     * 获取异步任务排队状态接口成功。
     *
     */
    override fun onFaceFusionResultResponse(response: Response<FaceDrivenResult>?) {
        val body = response?.body()
        if (body != null) {
            if (body.c == 200 && body.d != null) {
                // A successful reply resets mMode, the count of -6 retries used by reportError, so
                // each later failure again gets two retries.
                mMode = 0
                // waitTime is in seconds; e.g. 45 becomes 45000 ms and reaches the task listener
                // through the setter. A zero or negative value keeps the previous estimate.
                if (body.d!!.waitTime > 0) {
                    waitMillis = (1000 * body.d!!.waitTime).toLong()
                }
                val cause = ("c=200, status=" + body.d!!.jobStatus
                        + ", msg=" + body.m)
                val status = body.d!!.jobStatus
                // The status string picks the branch: the completed status finishes the job, and
                // the two failure statuses end it with -5 or -8. Any other status means the job is
                // still pending, so it is polled again.
                when (status) {
                    "处理完成" -> {
                        // The progress tick stops and the current progress is saved, so the
                        // download progress continues from it instead of restarting.
                        mainHandler.removeMessages(MSG_TICK_PROGRESS)
                        baseProgress = currentProgress

                        val output = body.d!!.videoFaceDrivenOutput
                        Log.d(TAG, "FaceFusionTask::getFaceFusionResultSuccess output = ${output}")

                        mTaskListener?.onResultUrlChanged(output.videoUrl)

                        // With autoDownload the video is downloaded; otherwise the video URL alone
                        // finishes the task at 100.
                        if (autoDownload) {
                            downloadVideo(output.videoUrl)
                        } else {
                            currentProgress = 100f
                            mTaskListener?.onProgressUpdate(currentProgress)
                            mTaskListener?.onIdle()
                            release()
                        }
                    }

                    "处理失败" -> {
                        // The job failed.
                        Log.e(
                            TAG, "FaceFusionTask::Error! fun->getFaceFusionResultSuccess, " +
                                    "cause=$cause"
                        )
                        // All pending ticks and queries are dropped before the error releases the
                        // task.
                        mainHandler.removeCallbacksAndMessages(null)
                        reportError(-5, cause)
                    }

                    "其他错误" -> {
                        // The job failed for another reason.
                        Log.e(
                            TAG, "FaceFusionTask::Error! fun->getFaceFusionResultSuccess, " +
                                    "cause=$cause"
                        )
                        mainHandler.removeCallbacksAndMessages(null)
                        reportError(-8, cause)
                    }

                    else -> {
                        Log.d(TAG, "FaceFusionTask::getFaceFusionResultSuccess, result = ${cause}")
                        // Any pending query is replaced so that only one poll is scheduled. The
                        // delay is a sixth of the wait with a 3 s floor; e.g. 30000 ms gives 5000
                        // ms and 12000 ms gives 3000 ms.
                        mainHandler.removeMessages(MSG_GET_JOB_STATUS)
                        mainHandler.sendEmptyMessageDelayed(
                            MSG_GET_JOB_STATUS, (waitMillis / 6).coerceAtLeast(3000)
                        )
                    }
                }
            } else if (body.c == TencentErrorCode.TIMEOUT_RETRY.code) {
                // This code is reported as -6, which reportError turns into up to two repeated
                // queries before giving up.
                val cause: String = if (body.d == null) {
                    "code=" + body.c + ", d=null, msg=" + body.m
                } else {
                    "code=" + body.c + ", msg=" + body.m
                }
                Log.e(TAG, "FaceFusionTask::Error! fun->getFaceFusionResultSuccess, cause=$cause")
                reportError(-6, cause)
            } else if (body.c == TencentErrorCode.NO_FACE_DETECTED.code ||
                body.c == TencentErrorCode.FACE_AREA_INVALID.code ||
                body.c == TencentErrorCode.FEATURE_POINT_THRESHOLD_ERROR.code ||
                body.c == TencentErrorCode.FEATURE_POINT_OUTSIDE_ERROR.code
            ) {
                // For these face errors the server code itself is passed to onError, so the caller
                // can ask for another picture.
                reportError(body.c, "picture need reselect")
            } else {
                val cause: String = if (body.d == null) {
                    "code=" + body.c + ", d=null" + ", msg=" + body.m
                } else {
                    "code=" + body.c + ", " + "msg=" + body.m
                }
                Log.e(TAG, "FaceFusionTask::Error! fun->getFaceFusionResultSuccess, cause=$cause")
                // Any other code ends the task with -8.
                reportError(-8, cause)
            }
        } else {
            val cause: String = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                "code=" + response.code() + ", msg=" + response.message()
            }
            Log.e(TAG, "FaceFusionTask::Error! fun->getFaceFusionResultSuccess, cause=$cause")
            // A missing body is also -6 and is therefore queried again like a busy server.
            reportError(-6, cause)
        }
    }

    /**
     * Failed to get the task result.
     */
    override fun onFaceFusionResultFailure(throwable: Throwable?) {
        // A failed query, such as a network error, is treated as -6 and retried.
        val msg = throwable?.message ?: "Unknown"
        Log.e(TAG, "FaceFusionTask::getFaceFusionResultFailure, cause=$msg")
        reportError(-6, msg)
    }

    /**
     * Enqueue request returned.
     */
    override fun onFaceFusionResponse(response: Response<FaceDrivenResponse>?) {
        // Replies that arrive after the job was created, cancelled or released are ignored, so a
        // late or duplicate enqueue reply cannot restart polling.
        if (maxCount >= STATE_GENERATING) {
            // The job already exists or the task has ended.
            return
        }

        val body = response?.body()
        if (body != null) {
            if (body.c == 200 && body.d != null && body.d!!.jobId != null) {
                requestId = body.d!!.jobId
                if (requestId != null) {
                    maxCount = STATE_GENERATING
                    callback?.invoke(maxCount, this@FaceFusionTask)

                    mTaskListener?.onTaskStarted(this)
                    val waitTime = body.d!!.waitTime
                    // waitMillis is 0 only if no earlier reply set it; in that case the simulated
                    // progress and the first query are scheduled. E.g. waitTime 30 gives
                    // waitMillis 30000, a tick every 30000 / 90 / 5 = 66 ms with cap 90, and a
                    // first query after 10000 ms; waitTime 0 falls back to 30000 ms.
                    if (waitMillis == 0L) {
                        waitMillis = if (waitTime > 0) (1000 * waitTime).toLong() else 30000
                        mainHandler.sendEmptyMessageDelayed(
                            MSG_TICK_PROGRESS,
                            waitMillis / progressCap / 5
                        )
                        mainHandler.sendEmptyMessageDelayed(MSG_GET_JOB_STATUS, waitMillis / 3)
                    } else {
                        // A wait estimate already exists, so only polling is scheduled, with the
                        // same sixth-of-wait delay and 3 s floor as later polls.
                        mainHandler.sendEmptyMessageDelayed(
                            MSG_GET_JOB_STATUS,
                            (waitMillis / 6).coerceAtLeast(3000)
                        )
                    }
                }
            } else if (body.c == TencentErrorCode.NO_FACE_DETECTED.code) { // 1011
                Log.e(
                    TAG, "FaceFusionTask::Error! fun->requestFaceFusionSuccess, " +
                            "body.c=1011, msg=" + body.m
                )
                // Both messages are dropped before the -5 error releases the task.
                mainHandler.removeCallbacksAndMessages(null)
                mTaskListener?.onKeyValue("AIface_loadingPage_no_face_server", null)
                reportError(-5, "body.c=1011, msg=" + body.m)
            } else if (body.c == TencentErrorCode.ENQUEUE_LIMIT.code) { // 1002
                Log.e(
                    TAG, "FaceFusionTask::Error! fun->requestFaceFusionSuccess, " +
                            "body.c=1002, msg=" + body.m
                )
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_noline", null)
                // A full queue ends the task with -7.
                reportError(-7, "body.c=1002, msg=" + body.m)
            } else {
                val cause = if (body.d == null) {
                    "code=" + body.c + ", d=null" + ", msg=" + body.m
                } else if (body.d!!.jobId == null) {
                    "code=" + body.c + ", " + "jobId=null" + ", msg=" + body.m
                } else {
                    "code=" + body.c + ", " + "jobId=" + body.d!!.jobId + ", msg=" + body.m
                }
                Log.e(TAG, "FaceFusionTask::Error! fun->requestFaceFusionSuccess, cause=" + cause)
                // Any other code, or a success code without a job id, ends the task with -3.
                reportError(-3, cause)
            }
        } else {
            val cause = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                "code=" + response.code() + ", msg=" + response.message()
            }
            Log.e(TAG, "FaceFusionTask::Error! fun->requestFaceFusionSuccess, case=" + cause)
            reportError(-3, cause)
        }
    }

    /**
     * Enqueue request failed.
     */
    override fun onFaceFusionFailure(throwable: Throwable?) {
        Log.e(TAG, "FaceFusionTask::Error! fun->requestFaceFusionFailure, throwable = $throwable")
        // A socket timeout is reported as -4; any other failure is reported as -3 with its
        // message.
        if (throwable is SocketTimeoutException) {
            mTaskListener?.onKeyValue("AIface_loadingPage_enqueue_failed", "timeout")
            reportError(-4, "timeout")
        } else {
            val message = throwable?.message ?: "Unknown"
            mTaskListener?.onKeyValue("AIface_loadingPage_enqueue_failed", message)
            reportError(
                -3, message
            )
        }
    }

    /**
     * Cancels the job on the server and stops the task.
     */
    override fun reset() {
        // The server job is cancelled only when a job id and both ids from configure exist.
        // release then happens in onCancelSuccess or onCancelFailure; otherwise the task is
        // released at once.
        if (requestId != null && taskId != null && sourcePath != null) {
            mService.cancel(mContext, requestId!!, taskId!!, sourcePath!!)
        } else {
            release()
        }
        mainHandler.removeCallbacksAndMessages(null)
        // A task already cancelled or released keeps its state, so listeners never see it move
        // back from 8 to 7.
        if (maxCount < STATE_CANCELLED) {
            maxCount = STATE_CANCELLED
            callback?.invoke(maxCount, this)
        }
    }

    override fun onCancelResponse(response: Response<CancelResponse>?) {
        if (response == null) {
            Log.d(TAG, "FaceFusionTask::cancelFaceFusion，response=null")
        } else if (response.body() == null) {
            Log.d(TAG, "FaceFusionTask::cancelFaceFusion，body=null")
        } else {
            val body = response.body()
            if (body != null && body.c == 200) {
                Log.d(TAG, "FaceFusionTask::cancel succeed!")
            } else {
                Log.d(TAG, "FaceFusionTask::body.c=" + body?.c + ", body.m=" + body?.m)
            }
        }
        // The task is released whatever the reply says.
        release()
    }

    /**
     * 取消失败
     */
    override fun onCancelFailure(throwable: Throwable?) {
        val msg = throwable?.message ?: "Unknown"
        Log.e(TAG, "FaceFusionTask::Error! fun->cancelFaceFusionFailure, cause=$msg")
        // reportError already releases the task, so the following release returns at once because
        // the state is 8.
        reportError(-10, msg)
        release()
    }

    /**
     * Reports an error and releases the task; a busy server (-6) is queried again up to twice first.
     *
     * @param error
     * Error code.
     * @param msg
     * Error message.
     */
    fun reportError(error: Int, msg: String) {
        // A -6 error schedules another status query after 1000 ms instead of failing, at most
        // twice in a row, counted in mMode. A third -6 in a row, or any other code, stops both
        // messages, passes the error to the task listener and releases the task. E.g. two failed
        // queries are retried and the third fails the task.
        if (error == -6 && mMode < 2) {
            mainHandler.removeMessages(MSG_GET_JOB_STATUS)
            mainHandler.sendEmptyMessageDelayed(MSG_GET_JOB_STATUS, 1000)
            mMode++
        } else {
            mainHandler.removeMessages(MSG_TICK_PROGRESS)
            mainHandler.removeMessages(MSG_GET_JOB_STATUS)
            mTaskListener?.onTaskFailed(error, msg)
            release()
        }
    }

    /**
     * The state 8 guard makes repeated calls return at once. release drops all messages and parked
     * runnables, detaches from mService and clears the task listener before telling callback
     * about state 8. The IO coroutine in start checks this state between stages and stops.
     */
    override fun start3() = release()

    fun release() {
        if (maxCount == STATE_FINISHED) {
            // Already released.
            return
        }
        mainHandler.removeCallbacksAndMessages(null)
        pendingQuery = null
        pendingTick = null
        mService.setCallback(null)
        mTaskListener = null
        maxCount = STATE_FINISHED
        callback?.invoke(maxCount, this)
        fileUrls.clear()
        tempFiles.clear()
    }

    private fun downloadVideo(url: String) {
        Log.d(TAG, "FaceFusionTask::download video url=$url")
        // The file is named by the current time in milliseconds, so each download gets a new name
        // inside the outputPath directory.
        val uniqueFileName = System.currentTimeMillis().toString() + ".mp4"
        val path = "" + outputPath + File.separator + uniqueFileName
        maxCount = STATE_DOWNLOADING
        callback?.invoke(maxCount, this)
        // This path runs only with autoDownload set, so downloader must have been given to
        // configure in that case.
        downloader!!.download(url, path, object : DownloadListener {
            override fun onFinish(outPath: String?) {
                // A null output path counts as a failed save and goes through onDownloadFailure
                // with -9.
                if (outPath == null) {
                    onDownloadFailure(-9, "save failed!")
                } else {
                    Log.d(TAG, "FaceFusionTask::download save path=$outPath")
                    maxCount = STATE_DOWNLOADED
                    callback?.invoke(maxCount, this@FaceFusionTask)
                    currentProgress = 100f
                    mTaskListener?.onProgressUpdate(currentProgress)
                    mTaskListener?.onDownloadComplete(outPath)
                    resultSavePath = outPath
                    mTaskListener?.onIdle()
                    release()
                }
            }

            override fun onProgress(progress: Int) {
                // Download progress from 0 to 100 is scaled into the range above baseProgress;
                // e.g. baseProgress 90 and download 50 give 90 + 50 * 10 / 100 = 95.
                this@FaceFusionTask.currentProgress =
                    baseProgress + (progress * (100f - baseProgress) / 100f)
                mTaskListener?.onProgressUpdate(this@FaceFusionTask.currentProgress)
            }

            override fun onDownloadFailure(code: Int, msg: String?) {
                val cause = msg ?: "Unknown"
                Log.e(
                    TAG, "FaceFusionTask::Error! fun->downloadVideo, download video failure, "
                            + "msg=$cause"
                )
                reportError(-9, cause)
            }

            override fun onStart() {
                mTaskListener?.onDownloadStart(url)
            }
        })
    }

    /**
     * 界面动画
     */
    private fun tickProgress() {
        // Each tick adds 0.2 and reschedules itself until progress reaches progressCap. Reaching
        // 90 from 0 takes 450 ticks, so with the interval waitMillis / progressCap / 5 the cap is
        // reached after roughly waitMillis; e.g. 30000 ms gives 66 ms x 450 ≈ 29.7 s.
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < progressCap) {
            mainHandler.sendEmptyMessageDelayed(
                MSG_TICK_PROGRESS, waitMillis / progressCap / 5
            )
        }
    }

    private fun queryJobStatus() {
        // Without a job id nothing is sent and no reply arrives to schedule the next poll, so
        // polling stops.
        requestId?.let {
            mService.queryJob(mContext, it)
        }
    }

    /**
     * Task execution status.
     * 0-Initialized;
     * 1-Prepared;
     * 2-Uploading;
     * 3-Enqueuing;
     * 4-Generating;
     * 5-Downloading;
     * 6-Downloaded;
     * 7-Cancelled;
     * 8-Released
     */
    companion object {
        /**
         * The state values are ordered, so comparisons such as >= STATE_GENERATING mean "at or
         * past" that stage.
         */
        private const val TAG = "FaceFusionTask"

        // Advances the simulated progress.
        private const val MSG_TICK_PROGRESS = 100

        // Queries the job status.
        private const val MSG_GET_JOB_STATUS = 101
        /**
         * start, startByJobId, onRequestFaceFusionSuccess and cancel compare these values with <,
         * > and >=, so their order must be kept.
         */
        private const val STATE_PREPARED = 1
        private const val STATE_UPLOADED = 2
        private const val STATE_ENQUEUE = 3
        private const val STATE_GENERATING = 4
        private const val STATE_DOWNLOADING = 5
        private const val STATE_DOWNLOADED = 6
        private const val STATE_CANCELLED = 7
        private const val STATE_FINISHED = 8
        private const val DEFAULT_RESOLUTION_WIDTH: Int = 1280
        private const val DEFAULT_RESOLUTION_HEIGHT: Int = 1280
        /**
         * 1024 * 1024 = 1048576 bytes.
         */
        private const val DEFAULT_SIZE_1MB: Long = 1024 * 1024

        // Uploaded image urls are reused for 12 hours.
        private const val CACHE_VALID_MILLIS = 43200000L
    }
}
