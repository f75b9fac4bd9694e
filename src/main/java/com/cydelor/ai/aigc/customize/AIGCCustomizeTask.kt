/*
 * Runs one customized generation job against AIGCServer. setup stores the service, parameters and
 * download options; start then checks them and, on an IO coroutine, either sends the request
 * directly or compresses local images, reuses cached upload URLs and uploads the rest. Server
 * replies come back through the AigcCallback methods, which move the job through numbered stages
 * held in maxCount and report each change to callback. Asynchronous jobs are polled
 * through mainHandler messages while a timed progress animation runs. A finished job is either
 * reported at once or its results are downloaded into the save directory. Every failure path ends
 * in handleFailure and then release, and release does its cleanup only once.
 */
package com.cydelor.ai.aigc.customize

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.aigc.AIGCResult
import com.cydelor.ai.aigc.AIGCServer
import com.cydelor.ai.aigc.AigcCallback
import com.cydelor.ai.aigc.UrlData
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel.CacheData
import com.cydelor.ai.base.BaseModel.UploadImageResponse
import com.cydelor.ai.photo.CancelResponse
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.constants.TencentErrorCode
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.util.FileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils
import java.io.File
import java.net.SocketTimeoutException

/**
 * 定制化任务。
 */
class AIGCCustomizeTask(mContext: Context) : BaseFaceTask(mContext), AigcCallback {

    /**
     * Assigned in setup, which must run before start, startByJobId or cancelJob, because each of
     * them calls into this lateinit field.
     */
    private lateinit var mService: AIGCServer
    override val taskType: Int
        get() = 4

    /**
     * Kept as a separate reference so that the IO coroutine, the cache helpers and the service
     * calls all get the same Context.
     */
    private val taskContext: Context = mContext

    /** 下载进度Map */
    var downloadProgressMap = HashMap<String, Int>()
        /**
         * Keyed by result URL, with a percent value from 0 to 100. downloadVideo seeds each entry
         * with 0, and the download listener averages all entries into the overall progress.
         */
        private set

    /** 已下载完成的个数 */
    var downloadedCount: Int = 0

    /** 预计耗时 ms */
    private var waitMillis = 0L
    /**
     * Set when the enqueue reply is accepted or a job is resumed by id. handleMessage compares it
     * with the current time on every poll tick, and release resets it to 0.
     */
    private var lastRequestTime = 0L

    /** 展示的进度最大值 */
    private var progressCap = 90
    /**
     * Holds the animated progress at the moment the result arrives. Download progress then fills
     * only the range from this value up to 100.
     */
    private var progressBeforeDownload = 0f

    /** 状态回调 */
    var callback: ((Int, AIGCCustomizeTask) -> Unit)? = null

    /** The source images of the job, as submitted. */
    private val history = mutableListOf<String>()

    /**
     * Upper bound for the time between the accepted enqueue and a poll tick. Past it, the job is
     * cancelled and reported as a timeout failure.
     */
    private val timeoutMillis = 300000L
    /**
     * When true, handleMessage stores the work in pendingQuery or pendingProgress instead of
     * running it. release clears both stored runnables.
     */
    private var deferred = false
    private var pendingQuery: Runnable? = null
    private var pendingProgress: Runnable? = null

    /**
     * One (md5 cache key, url) pair per source image, kept in the same order as history, with an
     * empty key for web images. An empty url marks an image still waiting for upload, and
     * onUploadResponse fills these slots in order.
     */
    private val uploadedPairs = mutableListOf<Pair<String, String>>()

    /**
     * Runs on mainHandler. MSG_PROGRESS advances the fake progress bar, and MSG_REQUEST_RESULT
     * issues one status poll after the overall timeout check has passed.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            MSG_PROGRESS -> {
                if (deferred) pendingProgress = Runnable { tickProgress() }
                else tickProgress()
            }

            MSG_REQUEST_RESULT -> {
                val now = System.currentTimeMillis()
                // For example, with the enqueue accepted at time T, a tick at T+300001 ms cancels
                // the job on the server with reason "sys" before it reports the failure.
                if (now - lastRequestTime > timeoutMillis) {  //连续 5 分钟轮询不到结果
                    cancelJob("sys")
                    // 统一按照网络超时处理
                    handleFailure(-4, "timeout")
                    return
                }
                if (deferred) pendingQuery = Runnable { requestJobStatus() }
                else requestJobStatus()
            }
        }
    }


    /**
     * Copies the caller's options into inherited fields used throughout the task: taskId holds
     * templateId, cacheKey holds userid, signature holds signKey, autoDownload holds the autoDownload
     * flag and outputPath holds the save directory. Call it once before start.
     */
    fun setup(
        service: AIGCServer,
        templateId: String?,
        customizeParam: CustomizeParam,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String
    ) {
        this.mService = service
        this.cusParams = customizeParam.copy()
        this.taskId = templateId
        this.cacheKey = userid
        this.signature = signKey

        this.autoDownload = autoDownload
        this.downloader = downloader
        // With auto-download, the animation stops at 90 so that the download phase can fill the
        // rest. Without it, the animation may reach 95 before the result is reported.
        this.progressCap = if (autoDownload) 90 else 95
        this.outputPath = saveDir
    }

    /**
     * Checks the request and setup values in order and reports failure -1 on the first invalid
     * one. It then hands the work to an IO coroutine. Results arrive later through the callback
     * methods, not as a return value.
     */
    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        aiFaceRequestParam.run {
            // 是否全部为网络图片
            var isAll = true
            // maxCount starts at 0, so any nonzero stage means this task was already started. A
            // second call returns without doing anything.
            if (maxCount > 0) return // 已经开始提交的任务不可以再次发起
            if (autoDownload) {
                if (outputPath.isNullOrEmpty()) {
                    handleFailure(-1, "invalid parameter")
                    return
                }
                // downloadVideo joins outputPath and the file name with File.separator, so a trailing
                // separator is removed here to avoid a doubled one.
                if (outputPath!!.endsWith(File.separator)) {
                    outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
                }
            }
            if (images.isNullOrEmpty()) {
                handleFailure(-1, "invalid width parameter")
                return
            }
            if (cusParams == null) {
                handleFailure(-1, "invalid width parameter")
                return
            }
            if (cusParams?.action == 0) {
                handleFailure(-1, "invalid action parameter")
                return
            }
            if ((cusParams?.width ?: -1) <= 0) {
                handleFailure(-1, "invalid width parameter")
                return
            }
            if ((cusParams?.height ?: -1) <= 0) {
                handleFailure(-1, "invalid height parameter")
                return
            }
            if (TextUtils.isEmpty(signature)) {
                handleFailure(-1, "invalid signKey parameter")
                return
            }
            if (TextUtils.isEmpty(taskId)) {
                handleFailure(-1, "invalid parameter")
                return
            }
            // checkMultiImage is true only when action is 1. In that case every entry must either
            // start with "http" or name an existing local file, and one missing local file fails
            // the whole job.
            if (checkMultiImage(cusParams!!)) {
                // urls 或 本地全存在才通过，否则返回失败
                if (images.isNullOrEmpty()) {
                    handleFailure(-1, "invalid parameter")
                    return
                }
                images?.forEach { path ->
                    if (!path.startsWith("http")) {
                        isAll = false
                        if (!File(path).exists()) {
                            handleFailure(-1, "invalid parameter")
                            return
                        }
                    }
                }
                // history keeps the caller's original paths. Later callbacks report it next to the
                // compressed paths and the uploaded URLs.
                history.clear()
                history.addAll(images!!)
                tempFiles.clear()
            }
            isRunning = false
            // Registers this task as the receiver of every service reply. release unregisters it
            // by passing null.
            mService.setCallback(this@AIGCCustomizeTask)
            CoroutineScope(Dispatchers.IO).launch {   //切换到IO线程
                // For any action other than 1, the images are not compressed or uploaded, and the
                // customize request goes out immediately at stage 3.
                if (!checkMultiImage(cusParams!!)) {
                    maxCount = 3
                    callback?.invoke(maxCount, this@AIGCCustomizeTask)
                    mService.requestAIGCCustomize(taskContext, cacheKey, signature!!, cusParams!!)
                } else {  // multiple images
                    val willUploads = mutableListOf<Pair<String, String>>() // 需要上传的
                    if (isAll) {
                        // 所有都是网络图片则直接请求即可
                    } else {
                        // 预处理输入图片（压缩等）
                        history.filter { !it.startsWith("http") }.forEach { tempFiles.add(File(it)) }
                        maxCount = 1
                        callback?.invoke(maxCount, this@AIGCCustomizeTask)
                        mTaskListener?.onStart()
                        // release sets maxCount to 8, so this check and the one after compression
                        // stop the coroutine if the job ended while it was running.
                        if (maxCount == 8) {
                            return@launch
                        }

                        // 压缩 (a release during this stage clears tempFiles, which ends the job here)
                        try {
                        for (i in tempFiles.indices) {
                            if (!FileUtils.exists(tempFiles[i])) {
                                handleFailure(-1, "file does not exist!")
                                return@launch
                            }

                            val file = tempFiles[i]
                            val compressedImage =
                                Compressor.compress(taskContext, file) {
                                    addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                                    addFormat(Bitmap.CompressFormat.JPEG)
                                    addSize(aiFaceRequestParam.fileSize)
                                }
                            tempFiles[i] = compressedImage
                        }
                        } catch (e: IndexOutOfBoundsException) {
                            if (maxCount == 8) return@launch
                            throw e
                        }
                        if (maxCount == 8) {
                            return@launch
                        }
                        // 由上层替换本地路径
                        val decodedArray: List<String>? =
                            mTaskListener?.onCompressedPaths(tempFiles.map { file -> file.absolutePath }.toMutableList())
                        if (decodedArray?.isNotEmpty() == true) {
                            for (i in decodedArray.indices) {
                                if (TextUtils.isEmpty(decodedArray[i])) continue
                                val file = File(decodedArray[i])
                                if (file.exists()) tempFiles[i] = file
                            }
                        }
                        // 上传之前检查一下缓存，看该图片是否上传过
                        var fileIndex = 0
                        for (path in history) {
                            if (path.startsWith("http")) {
                                uploadedPairs.add(Pair("", path))
                                continue
                            }
                            val file = tempFiles[fileIndex++]
                            // Upload results are cached under the file's md5 plus "_fusion", so
                            // the same image bytes map to the same cached URL across jobs.
                            val md5 = CacheUtils.getFileMd5(file)
                            val key = md5 + "_fusion"
                            val cache = CacheUtils.getCache(taskContext, key, CacheData::class.java)
                            // 上传成功之后，将key(md5)与返回值url作出映射保存在本地
                            if (cache == null || System.currentTimeMillis() - cache.t >= 43200000L
                                || TextUtils.isEmpty(cache.url)
                            ) {
                                cache?.let { CacheUtils.removeCache(taskContext, key) }
                                willUploads.add(Pair(key, file.absolutePath))
                                uploadedPairs.add(Pair(key, ""))
                            } else {
                                uploadedPairs.add(Pair(key, cache.url))
                            }
                        }
                    }

                    // 有未命中缓存的图片则先上传，否则直接请求模板
                    if (willUploads.size > 0) {
                        val parts = ArrayList<MultipartBody.Part>()
                        for (pair in willUploads) {
                            try {
                                val key: String = pair.first
                                val filePath: String = pair.second
                                // Each part uses the cache key as its name. Any entry whose
                                // creation throws NullPointerException is left out of the request.
                                val multiPartFile = CacheUtils.createFilePart(filePath, "files", key)
                                parts.add(multiPartFile)
                            } catch (e: NullPointerException) {
                            }
                        }

                        if (parts.isEmpty()) {
                            Log.e(TAG, "${TAG_TASK}Error! fun->requestAIGC params error, finish")
                            handleFailure(-1, "internal error!")
                            return@launch
                        }

                        maxCount = 2
                        callback?.invoke(maxCount, this@AIGCCustomizeTask)

                        //回调给上层
                        mTaskListener?.onFilePaths(history, tempFiles.map { it.absolutePath }.toMutableList())
                        mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)

                        // The upload reply arrives in onUploadResponse, which fills the empty url
                        // slots and then sends the customize request.
                        mService.uploadImages(taskContext, cacheKey, signature.orEmpty(), parts)
                    } else {
                        // 更新缓存信息
                        maxCount = 3
                        callback?.invoke(maxCount, this@AIGCCustomizeTask)

                        mTaskListener?.onPathGroups(
                            history,
                            tempFiles.map { it.absolutePath }.toMutableList(),
                            (if (isAll) history else uploadedPairs.map { it.second }).toMutableList()
                        )
                        (if (isAll) history else uploadedPairs.map { it.second }).let {
                            cusParams!!.imagePaths = it
                            mService.requestAIGCCustomize(
                                taskContext,
                                cacheKey,
                                signature!!,
                                cusParams!!
                            )
                        }
                    }

                }
            }
        }
    }

    /**
     * Resumes polling for a job id that already exists on the server, without uploading or
     * enqueuing. It only works on a fresh task at stage 0.
     */
    override fun startByJobId(jobId: String, startProgress: Float) {
        if (maxCount != 0) return
        if (jobId.isEmpty()) {
            handleFailure(-1, "invalid parameter")
            return
        }
        if (autoDownload) {
            if (this.outputPath.isNullOrEmpty()) {
                handleFailure(-1, "invalid parameter")
                return
            }
            if (this.outputPath!!.endsWith(File.separator)) {
                this.outputPath = this.outputPath!!.substring(0, this.outputPath!!.length - 1)
            }
        }
        // requestId is the id that requestJobStatus and cancelJob send to the server.
        this.requestId = jobId
        lastRequestTime = System.currentTimeMillis()
        mService.setCallback(this)
        // Setting stage 4 makes onEnqueueResponse ignore any reply, since this path never
        // enqueues.
        maxCount = 4
        mService.requestAiCustomizeResult(taskContext, cacheKey, jobId, signature.orEmpty())
    }


    /**
     * 任务提交到服务器后的回调
     */
    override fun onRequestSuccess(response: Response<AIGCResult>?) {
        //已进入轮询阶段则忽略
        if (maxCount >= 4) return
        if (response?.body() != null) {
            val body = response.body()!!
            val data = body.d
            // 正常返回定制化模板结果
            if (body.c == 200 && data != null && data.jobId != null) {

                // Starts the window that handleMessage checks against timeoutMillis on every poll
                // tick.
                lastRequestTime = System.currentTimeMillis()
                this.requestId = data.jobId
                val async = data.async
                if (requestId != null) {
                    if (async) {   // 异步的，轮询结果
                        // isEnabled marks the job as asynchronous. handleFailure retries failures
                        // with code -6 only while this flag is set.
                        isEnabled = true
                        maxCount = 4
                        callback?.invoke(maxCount, this@AIGCCustomizeTask)
                        mTaskListener?.onTaskStarted(this@AIGCCustomizeTask)

                        val waitTime = data.waitTime
                        // The server's waitTime is multiplied by 1000 into waitMillis, with 10000
                        // ms as the default. The progress tick interval is waitMillis /
                        // progressCap / 5. For example, 20 s with a cap of 90 gives 44 ms per 0.2
                        // step, so about 450 ticks take the bar to 90 in roughly 20 s.
                        if (waitMillis == 0L) {  //只进来一次
                            setWaitTime(if (waitTime > 0f) (waitTime * 1000).toLong() else 10000L)
                            mainHandler.sendEmptyMessageDelayed(
                                MSG_PROGRESS,
                                waitMillis / progressCap / 5
                            )
                            // The first status poll goes out one TICK_MS after the accepted
                            // enqueue.
                            mainHandler.sendEmptyMessageDelayed(MSG_REQUEST_RESULT, TICK_MS)
                        } else {
                            // Used only when waitMillis was already set. This schedules another
                            // poll without restarting the progress animation.
                            mainHandler.sendEmptyMessageDelayed(
                                MSG_REQUEST_RESULT,
                                waitTime.toLong().coerceAtLeast(TICK_MS)
                            )
                        }
                    } else {
                        isEnabled = false
                        // A synchronous job already carries its result, so the same response is
                        // handed straight to onResultResponse.
                        onResultResponse(response)
                    }
                }
            } else if (body.c == TencentErrorCode.NO_FACE_DETECTED.code) { //1011
                // 没有检测到人脸
                Log.e(
                    TAG,
                    "${TAG_TASK}Error! fun->requestAIGCSuccess, body.c=1011, msg=${body.m}"
                )
                // Drops both pending progress ticks and polls before reporting, so no late message
                // fires after the failure.
                mainHandler.removeCallbacksAndMessages(null)
                mTaskListener?.onKeyValue("AIface_loadingPage_no_face_server", null)
                handleFailure(-5, "body.c=1011, msg=${body.m}")
            } else if (body.c == TencentErrorCode.ENQUEUE_LIMIT.code) { //1002
                // 超限制
                Log.e(
                    TAG,
                    "${TAG_TASK}Error! fun->requestAIGCSuccess, body.c=1002, msg=${body.m}"
                )
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_noline", null)
                handleFailure(-7, "body.c=1002, msg=${body.m}")
            } else {
                // Builds a message describing the first field that was missing, to make the server
                // reply traceable in the log.
                val errorMsg = when {
                    data == null -> "code=${body.c}, d=null, msg=${body.m}"
                    data.jobId == null -> "code=${body.c}, jobId=null, msg=${body.m}"
                    else -> "code=${body.c}, jobId=${data.jobId}, msg=${body.m}"
                }
                Log.e(TAG, "${TAG_TASK}Error! fun->requestAIGCSuccess, cause=$errorMsg")
                handleFailure(-3, errorMsg)
            }
        } else {
            val errorMsg = when {
                response == null -> "response=null"
                response.body() == null -> "body=null, code=${response.code()}, msg=${response.message()}"
                else -> "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "${TAG_TASK}Error! fun->requestAIGCSuccess, case=$errorMsg")
            handleFailure(-3, errorMsg)
        }
    }

    /**
     * 任务提交到服务器失败时的回调
     */
    override fun onRequestFailure(e: Throwable?) {
        Log.e(TAG, "${TAG_TASK}Error! fun->requestAIGCFailure, throwable = $e")
        if (e is SocketTimeoutException) {
            mTaskListener?.onKeyValue("AIface_loadingPage_enqueue_failed", "timeout")
            handleFailure(-4, "timeout")
        } else {
            val message = e?.message ?: "Unknown"
            mTaskListener?.onKeyValue("AIface_loadingPage_enqueue_failed", message)
            handleFailure(-3, message)
        }
    }

    /**
     * 查询结果成功的回调
     */
    override fun onResultResponse(response: Response<AIGCResult>?) {
        if (response?.body() != null) {
            val body = response.body()!!
            val data = body.d
            // 正常返回定制化模板结果
            if (body.c == 200 && data != null) {
                // Any successful status reply resets the retry counter, so that only consecutive
                // -6 failures use up the retries in handleFailure.
                retryCount = MODE_NORMAL   //连续失败次数清0
                // A later waitTime also sets the delay for the next poll in the else branch below.
                if (data.waitTime > 0f) {
                    setWaitTime((data.waitTime * 1000).toLong())
                }
                val bodyDesc = "c=200, status=${data.jobStatus}, msg=${body.m}"
                when (data.jobStatus) {
                    "fail" -> {
                        Log.e(TAG, "${TAG_TASK}Error! fun->getAIGCResultSuccess, cause=$bodyDesc")
                        mainHandler.removeCallbacksAndMessages(null)
                        handleFailure(-5, bodyDesc)
                        return
                    }
                    "其他错误" -> {
                        Log.e(TAG, "${TAG_TASK}Error! fun->getAIGCResultSuccess, cause=$bodyDesc")
                        mainHandler.removeCallbacksAndMessages(null)
                        handleFailure(-8, bodyDesc)
                        return
                    }

                    "success" -> {
                        // Stops the animation and records where it stopped, so that download
                        // progress continues from this value rather than jumping.
                        mainHandler.removeMessages(MSG_PROGRESS)
                        progressBeforeDownload = currentProgress

                        val respData = data
                        Log.d(TAG, "${TAG_TASK}getAIGCResultSuccess output = $respData")

                        //回调给上层
                        respData.urlListObjects.firstOrNull()?.let { mTaskListener?.onResultUrlChanged(it.url) }

                        // autoDownload is set by setup. When true, every
                        // result URL is downloaded, and the job finishes only when the count
                        // reaches customizeParam.count.
                        if (autoDownload == true) {
                            respData.urlListObjects.forEachIndexed { index, urlData ->
                                downloadVideo(index, urlData)
                            }
                        } else {
                            currentProgress = 100f
                            mTaskListener?.onProgressUpdate(currentProgress)
                            mTaskListener?.onIdle()
                            release()
                        }
                    }

                    else -> {
                        // Any other status means the job is still running. The next poll waits
                        // waitMillis, but never less than TICK_MS.
                        Log.d(TAG, "${TAG_TASK}getAIGCResultSuccess, result = $bodyDesc")
                        mainHandler.removeMessages(MSG_REQUEST_RESULT)
                        mainHandler.sendEmptyMessageDelayed(
                            MSG_REQUEST_RESULT,
                            waitMillis.coerceAtLeast(TICK_MS)
                        )
                    }
                }
            } else if (body.c == TencentErrorCode.TIMEOUT_RETRY.code) {
                val detail = if (data == null) {
                    "code=${body.c}, d=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                Log.e(TAG, "${TAG_TASK}Error! fun->getAIGCResultSuccess, cause=$detail")
                // Code -6 is the retryable code: handleFailure may schedule another poll instead
                // of failing.
                handleFailure(-6, detail)
            } else if (body.c == TencentErrorCode.NO_FACE_DETECTED.code  //1011
                || body.c == TencentErrorCode.FACE_AREA_INVALID.code
                || body.c == TencentErrorCode.FEATURE_POINT_THRESHOLD_ERROR.code
                || body.c == TencentErrorCode.FEATURE_POINT_OUTSIDE_ERROR.code
            ) {
                // 人脸检测不通过，需要重新选图
                handleFailure(body.c, "picture need reselect")
            } else {
                val detail = if (data == null) {
                    "code=${body.c}, d=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                Log.e(TAG, "${TAG_TASK}Error! fun->getAIGCResultSuccess, cause=$detail")
                handleFailure(-8, detail)
            }
        } else {
            val detail = when {
                response == null -> "response=null"
                response.body() == null -> "body=null, code=${response.code()}, msg=${response.message()}"
                else -> "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "${TAG_TASK}Error! fun->getAIGCResultSuccess, cause=$detail")
            // A missing or empty HTTP reply to a poll also uses -6, so it gets the same limited
            // retries.
            handleFailure(-6, detail)
        }
    }

    /**
     * Network errors while polling use -6 as well. While isEnabled is set, up to two of them in a
     * row only reschedule the poll.
     */
    override fun onResultFailure(e: Throwable?) {
        //非HTTP请求失败
        val msg = e?.message ?: "Unknown"
        Log.e(TAG, "${TAG_TASK}getAIGCResultFailure, cause=$msg")
        handleFailure(-6, msg)
    }

    /**
     * Reached only after the upload in start. A 200 reply with at least one URL completes the url
     * slots and sends the customize request, while any other reply fails with -2.
     */
    override fun onUploadResponse(response: Response<UploadImageResponse>?) {
        if (response?.body() != null) {
            val body = response.body()!!
            if (body.c == 200 && !body.d.isNullOrEmpty()) {
                //缓存成功的key value(md5, url)
                for (urlKey in body.d) {
                    // 写入第一个还没有url的位置
                    for (i in uploadedPairs.indices) {
                        if (TextUtils.isEmpty(uploadedPairs[i].second)) {
                            val key = uploadedPairs[i].first
                            uploadedPairs[i] = Pair(key, urlKey)
                            CacheUtils.putCache(
                                taskContext,
                                key,
                                CacheData(urlKey, key, System.currentTimeMillis())
                            )
                            break
                        }
                    }
                }
                maxCount = 3
                callback?.invoke(maxCount, this@AIGCCustomizeTask)
                //回调给上层(全部已经上传成功)
                mTaskListener?.onPathGroups(
                    history,
                    tempFiles.map { it.absolutePath }.toMutableList(),
                    uploadedPairs.map { p -> p.second }.toMutableList()
                )
                // The request is sent with one URL per source image, in the original order,
                // including the cache hits.
                cusParams?.imagePaths = uploadedPairs.map { p -> p.second }
                cusParams?.let { cusParams ->
                    mService.requestAIGCCustomize(taskContext, cacheKey, signature!!, cusParams)
                }
            } else {
                val err = if (body.d == null) {
                    "code=${body.c}, body.d(url)=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                mTaskListener?.onKeyValue(
                    "AIface_loadingPage_upload_failed",
                    err
                )
                Log.e(TAG, "${TAG_TASK}Error! fun->uploadFaceImageSuccess, cause= $err")
                handleFailure(-2, err)
            }
        } else {
            val err = when {
                response == null -> "response=null"
                response.body() == null -> "body=null, code=${response.code()}, msg=${response.message()}"
                else -> "code=${response.code()}, msg=${response.message()}"
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", err)
            Log.e(TAG, "${TAG_TASK}Error! fun->uploadFaceImageSuccess, case=$err")
            handleFailure(-2, err)
        }
    }

    /**
     * 上传人脸图片失败(网络请求失败)
     */
    override fun onUploadFailure(t: Throwable?) {
        Log.e(TAG, "${TAG_TASK}Error! fun->requestAIGCFailure, throwable = $t")
        if (t is SocketTimeoutException) {
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", "timeout")
            handleFailure(-4, "timeout")
        } else {
            val err = t?.message ?: "Unknown"
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", err)
            handleFailure(-2, err)
        }
    }

    /**
     * Final cleanup, reached from finish, failure and cancel paths. Stage 8 marks it done, so
     * repeated calls, such as handleFailure followed by onCancelFailure, return early.
     */
    override fun start3() = release()

    fun release() {
        if (maxCount == 8) return
        downloadedCount = 0
        // 结束时清除所有消息，防止内存泄漏
        mainHandler.removeCallbacksAndMessages(null)
        pendingQuery = null
        pendingProgress = null

        mService.setCallback(null)
        assignStateListener(null)
        maxCount = 8
        callback?.invoke(maxCount, this@AIGCCustomizeTask)
        uploadedPairs.clear()
        tempFiles.clear()
        lastRequestTime = 0L
    }

    override fun reset() {}

    override fun onStartRequestFailure(throwable: Throwable?) = onUploadFailure(throwable)

    override fun onResultFailurePlaceholderFree() = Unit

    /**
     * Whatever the server answers, the outcome is only logged and the task is released.
     */
    override fun onCancelResponse(response: Response<CancelResponse>?) {
        if (response == null) {
            Log.d(TAG, "${TAG_TASK}cancelAIGC，response=null")
        } else if (response.body() == null) {
            Log.d(TAG, "${TAG_TASK}cancelAIGC，body=null")
        } else if (response.body()!!.c == 200) {
            Log.d(TAG, "${TAG_TASK}cancel succeed!")
        } else {
            Log.d(
                TAG,
                "${TAG_TASK}body.c=${response.body()!!.c}, body.m=${response.body()!!.m}"
            )
        }
        release()
    }

    override fun onCancelFailure(e: Throwable?) {
        val msg = e?.message ?: "Unknown"
        Log.e(TAG, "${TAG_TASK}Error! fun->cancelAIGCFailure, cause=$msg")
        // handleFailure already calls release, so the release call after it returns early at stage
        // 8.
        handleFailure(-10, msg)
        release()
    }

    /**
     * Asks the server to cancel only if a job id and a user key are present. Local polling stops
     * in every case, and the stage moves to 7 unless the job has already reached 7 or a later
     * stage.
     */
    fun cancelJob(reason: String) {
        if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(cacheKey)) {
            mService.cancelAiCustomize(taskContext, requestId!!, reason, cacheKey, signature.orEmpty())
        }
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) { //尚未结束时标记为已取消
            maxCount = 7
            callback?.invoke(maxCount, this@AIGCCustomizeTask)
        }
    }

    private fun requestJobStatus() {
        if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(cacheKey)) {
            mService.requestAiCustomizeResult(taskContext, cacheKey, requestId!!, signature.orEmpty())
        }
    }

    /**
     * Advances the bar by 0.2 per tick and reschedules itself until progress reaches progressCap,
     * so the bar stalls at the cap until the result arrives.
     */
    private fun tickProgress() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < progressCap) {
            mainHandler.sendEmptyMessageDelayed(
                MSG_PROGRESS,
                waitMillis / progressCap / 5
            )
        }
    }

    /**
     * Every new wait time is also forwarded to the listener, so the caller can show the expected
     * duration.
     */
    private fun setWaitTime(value: Long) {
        waitMillis = value
        mTaskListener?.onElapsed(value)
    }

    /**
     * Downloads one result into outputPath, which must be set and non-null along with downloader when
     * auto-download is on. Files marked detect keep the last segment of their URL as the name,
     * while the others get the current time plus the index with a .png suffix.
     */
    private fun downloadVideo(index: Int, data: UrlData) {
        // 显示下载时进度, 下载成功
        Log.d(TAG, "${TAG_TASK}download video url=${data.url}")
        downloadProgressMap[data.url] = 0
        val fileName = if (!data.detect) "${System.currentTimeMillis() + index}.png" else {
            data.url.substring(data.url.lastIndexOf("/") + 1)
        }
        val filePath: String = outputPath + File.separator + fileName
        maxCount = 5
        callback?.invoke(maxCount, this@AIGCCustomizeTask)
        downloader!!.download(
            data.url, filePath,
            object : DownloadListener {
                override fun onProgress(percent: Int) {
                    downloadProgressMap[data.url] = percent
                    var sum = 0
                    for (entry in downloadProgressMap) {
                        sum += entry.value
                    }
                    //均分所有结果的下载进度
                    val progressNew = sum / downloadProgressMap.size
                    currentProgress = progressBeforeDownload + progressNew * (100 - progressBeforeDownload) / 100f
                    mTaskListener?.onProgressUpdate(currentProgress)
                }

                // A null path is treated like a download error with code -9, which ends the whole
                // job.
                override fun onFinish(path: String?) {
                    if (path == null) { //保存失败，按下载失败处理
                        onDownloadFailure(-9, "save failed!")
                        return
                    }
                    currentProgress = 100f
                    mTaskListener?.onProgressUpdate(currentProgress)
                    data.savePath = path
                    //生成结果回调给上层
                    mTaskListener?.onDownloadComplete(path)

                    // 已经下载成功的个数
                    downloadedCount = downloadedCount + 1
                    Log.d(TAG, "${TAG_TASK}download save path=$path")
                    //当所有的结果下载到指定目录，进行相关动作
                    if (downloadedCount == cusParams?.count) {
                        maxCount = 6
                        callback?.invoke(maxCount, this@AIGCCustomizeTask)
                        resultSavePath = path
                        mTaskListener?.onIdle()
                        release()
                    }
                }

                override fun onStart() {
                    mTaskListener?.onDownloadStart(data.url)
                }

                override fun onDownloadFailure(error: Int, msg: String?) {
                    val cause = msg ?: "Unknown"
                    Log.e(
                        TAG,
                        "${TAG_TASK}Error! fun->downloadVideo, download video failure, msg=$cause"
                    )
                    handleFailure(-9, cause)
                }
            }
        )
    }

    private fun checkMultiImage(params: CustomizeParam): Boolean {
        return params.action == 1
    }

    /**
     * Central failure exit. Code -6 on an asynchronous job is retried twice, each time after one
     * TICK_MS: retryCount goes 0→1→2, and the third failure in a row is reported. Every other code
     * cancels pending messages, notifies the listener and calls release.
     */
    fun handleFailure(code: Int, msg: String?) {
        if (code == -6) {
            if (retryCount < MODE_TEST && isEnabled == true) {
                mainHandler.removeMessages(MSG_REQUEST_RESULT)
                mainHandler.sendEmptyMessageDelayed(MSG_REQUEST_RESULT, TICK_MS)
                retryCount++
            } else {
                mainHandler.removeMessages(MSG_PROGRESS)
                mainHandler.removeMessages(MSG_REQUEST_RESULT)
                mTaskListener?.onTaskFailed(code, msg)
                release()
            }
        } else {
            mainHandler.removeMessages(MSG_PROGRESS)
            mainHandler.removeMessages(MSG_REQUEST_RESULT)
            mTaskListener?.onTaskFailed(code, msg)
            release()
        }
    }

    /**
     * MSG_PROGRESS and MSG_REQUEST_RESULT are the two message types that handleMessage and
     * handleFailure use on mainHandler. TICK_MS is both the shortest poll delay and the retry
     * delay.
     */
    companion object {
        private const val MODE_NORMAL = 0
        private const val MODE_TEST = 2 // 尝试的第3次[0,1,2]
        private const val TICK_MS = 1000L
        private const val MSG_PROGRESS = 100
        private const val MSG_REQUEST_RESULT = 101

        private const val TAG = "AIGCCustomizeTask"
        private const val TAG_TASK = "$TAG::"
    }
}
