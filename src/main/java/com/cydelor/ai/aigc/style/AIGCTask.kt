/*
 * Runs one AIGC job from input images to a result. submit checks the parameters, then, on a
 * main-thread coroutine, compresses local images (reusing a 12-hour compression cache), reuses
 * cached upload URLs or uploads the files, and asks AIGCServer to create the job. Replies come
 * back through the AigcCallback overrides. An async job is then polled by delayed mainHandler
 * messages while a simulated progress value climbs toward percentageOf. On success the result and
 * optional mask URLs are either reported or downloaded into saveDir. Every ending, whether
 * success, error or cancel, leads to start3, which clears handlers, lists and the listener and
 * sets state 8. configure must run before submit because mService is lateinit.
 */
package com.cydelor.ai.aigc.style

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.aigc.AIGCResult
import com.cydelor.ai.aigc.AIGCServer
import com.cydelor.ai.aigc.AigcCallback
import com.cydelor.ai.photo.CancelResponse
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.util.EventTracker
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import bitmap.BitmapLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils
import java.io.File

/**
 * Acts as the server callback itself: submit registers it with mService.setCallback(this), and
 * start3 unregisters it, so replies that arrive after cleanup are no longer delivered to this
 * task.
 */
open class AIGCTask(private val mContext: Context) : BaseFaceTask(mContext), AigcCallback {
    lateinit var mService: AIGCServer

    /**
     * Set when the server accepts the job; the timeout check in onMessage measures elapsed time
     * from here.
     */
    private var startTime = 0L
    /**
     * Downloads completed so far; the task finishes when it equals successCount, the number of
     * downloads started.
     */
    var finishedCount = 0
    var successCount = 0

    /**
     * Five minutes, 300000 ms, of total polling before the job is cancelled and reported as timed
     * out.
     */
    private val timeoutTimeMillis = 5 * 60 * 1000L

    /**
     * Expected processing time in ms, taken from effectProcessTime or from the server's waitTime
     * in seconds. Every assignment also notifies the listener, and the value sets both the
     * progress tick and the polling interval.
     */
    private var waitTime = 0L
        set(value) {
            field = value
            mTaskListener?.onElapsed(value)
        }
    private var effectProcessTime = 0L
    /**
     * Receives every state change with the task itself, so an owner can follow the 1..8 state
     * sequence without a listener.
     */
    var progressCallback2: ((p1: Int, p2: AIGCTask) -> Unit)? = null
    private var percentageOf = 90 // 进度条根据等待时长走动所需要的百分比
    /**
     * Reset to null at each submit.
     */
    var cachedMaskUrl: String? = null
    /**
     * While true, due progress and poll work is stored in mainThreadTask0/mainThreadTask1 instead
     * of running at once.
     */
    private var onLoop = false
    private var mainThreadTask1: Runnable? = null
    private var mainThreadTask0: Runnable? = null

    /**
     * Must be called before submit or startByJobId. It fills the base-class fields the request
     * uses and stores the service whose callbacks drive the rest of the flow.
     */
    fun configure(
        service: AIGCServer,
        templateId: String?,
        params: HashMap<String, String>,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String,
        effectProcessTime: Long,
        effectPercentageOf: Int
    ) {
        this.mService = service

        headers = params
        this.taskId = templateId
        this.mUserId = userid
        this.userLevel = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        this.effectProcessTime = effectProcessTime
        // A zero percentage means use the default: with autoDownload the simulated bar stops at
        // 90, leaving 10% for the download, and without it at 95.
        this.percentageOf = if (effectPercentageOf == 0) {
            if (autoDownload) 90 else 95
        } else {
            effectPercentageOf
        }
        this.outputPath = saveDir
        this.signature = signKey
        this.userToken = token
    }

    override val taskType: Int
        get() = 4

    /**
     * Final cleanup shared by every ending path. The state 8 guard makes repeated calls no-ops;
     * for example, onCancelFailure calls it after reportError has already done so. State is set to
     * 8 before progressCallback2 runs, so the callback sees the final value. The listener is set
     * to null first, so no listener callback follows cleanup.
     */
    override fun start3() {
        if (mMode == 8) {
            return
        }
        // Drops pending progress ticks and polls so no delayed message can touch the task after
        // release.
        mainHandler.removeCallbacksAndMessages(null)
        mainThreadTask1 = null
        mainThreadTask0 = null
        mService.setCallback(null)

        mTaskListener = null

        mMode = 8
        progressCallback2?.invoke(mMode, this)
        cacheUrlList.clear()
        cacheMaskList.clear()
        tempFiles.clear()
        startTime = 0
        finishedCount = 0
        successCount = 0
    }

    /**
     * Downloads one result URL into saveDir under a millisecond-timestamp name, with a "_mask.png"
     * suffix for the mask so the two files don't share a name. Sets state 5 while the download
     * runs.
     */
    private fun downloadVideo(url: String, isMask: Boolean = false) {
        Log.d(TAG, "AIGCTask::download video url=${url}")
        val fileName =
            "${System.currentTimeMillis()}${if (isMask) "_mask.png" else ".png"}"
        val savePath = "${outputPath}${File.separator}$fileName"
        mMode = 5
        progressCallback2?.invoke(mMode, this)
        this.downloader!!.download(url, savePath, object : DownloadListener {
            override fun onProgress(progress: Int) {
                // Scales download progress into the range left above curProgress, e.g. curProgress
                // 90 and download 50% give 90 + 50 * 10 / 100 = 95.
                this@AIGCTask.currentProgress = curProgress + progress * (100 - curProgress) / 100.0f
                mTaskListener?.onProgressUpdate(this@AIGCTask.currentProgress)
            }

            override fun onStart() {
                mTaskListener?.onDownloadStart(url)
            }

            override fun onDownloadFailure(code: Int, error: String?) {
                val msg = error ?: "Unknown"
                Log.e(TAG, "AIGCTask::Error! fun->downloadVideo, download video failure, msg=$msg")
                reportError(code, msg)
            }

            override fun onFinish(path: String?) {
                // A missing path is treated as a failed download with its own code.
                if (path == null) {
                    onDownloadFailure(434100, "save failed!")
                    return
                }
                var realSavePath = path
                // For effectType 2399 the saved image is center-cropped to the width:height ratio
                // from the headers and saved again; the cropped file becomes the reported path.
                if (headers.containsKey("effectType") && headers["effectType"] == "2399") {
                    val targetWidth = headers["width"]
                    val targetHeight = headers["height"]
                    // 加载原始图片并裁剪
                    val originalBitmap = BitmapLoader.loadBitmap(path)
                    val croppedBitmap = cropToRatio(originalBitmap, targetWidth!!.toFloat(), targetHeight!!.toFloat())
                    // 保存到文件系统
                    val outputFilePath = "crop_${System.currentTimeMillis()}.png"

                    val outputFile = "${outputPath}${File.separator}$outputFilePath"
                    BitmapLoader.save(croppedBitmap, outputFile)
                    realSavePath = outputFile
                }
                Log.d(TAG, "AIGCTask::download save path=$realSavePath")
                finishedCount++
                if (isMask) {
                    maskSavePath = realSavePath
                } else {
                    resultSavePath = realSavePath
                }
                // Only the last of the started downloads (result, and mask if any) completes the
                // task. It sets progress to 100, reports resultSavePath and releases the task.
                if (finishedCount == successCount) {
                    mMode = 6
                    progressCallback2?.invoke(mMode, this@AIGCTask)

                    this@AIGCTask.currentProgress = 100f
                    mTaskListener?.onProgressUpdate(this@AIGCTask.currentProgress)
                    mTaskListener?.onDownloadComplete(resultSavePath)
                    mTaskListener?.onIdle()

                    start3()
                }
            }
        })
    }

    var curProgress = 0f
        private set

    /**
     * Handles the two delayed message types this class posts: a progress tick and a poll or
     * timeout check.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            MSG_TYPE_AIGC_PROGRESS -> {
                if (onLoop) {
                    mainThreadTask0 = Runnable { advanceProgress() }
                } else {
                    advanceProgress()
                }
            }

            MSG_TYPE_AIGC_TIMEOUT -> {
                // Each poll first checks total elapsed time since startTime. After five minutes,
                // reset cancels the server job and the task reports error 32900 instead of polling
                // again.
                if (System.currentTimeMillis() - startTime > timeoutTimeMillis) {
                    reset()
                    reportError(32900, "timeout")
                    return
                }

                if (onLoop) {
                    mainThreadTask1 = Runnable { queryJobStatus() }
                } else {
                    queryJobStatus()
                }
            }
        }
    }

    /**
     * Handles the create-job reply. Replies arriving once state is 4 or higher are ignored.
     * Failures use offset codes: an HTTP-level failure gives 210000 plus the HTTP code (e.g. 500
     * gives 210500), and a body-level failure gives 220000 plus body.c.
     */
    override fun onRequestSuccess(response: Response<AIGCResult>?) {
        if (mMode >= 4) return
        if (response?.body() == null) {
            val error = if (response == null) "response=null"
            else if (response.body() == null) "body=null, code=${response.code()}, msg=${response.message()}"
            else "code=${response.code()}, msg=${response.message()}"
            Log.e(TAG, "AIGCTask::Error! fun->requestAIGCSuccess, case=$error")
            reportError((response?.code() ?: 0) + 210000, error)
            return
        }
        val body = response.body()!!
        val data = body.d
        if (body.c != 200 || data == null || data.jobId == null) {
            val cause = if (data == null) "code=${body.c}, d=null, msg=${body.m}"
            else if (data.jobId == null) "code=${body.c}, jobId=null, msg=${body.m}"
            else "code=${body.c}, jobId=${data.jobId}, msg=${body.m}"
            Log.e(TAG, "AIGCTask::Error! fun->requestAIGCSuccess, cause=$cause")
            reportError(body.c + 220000, cause)
            return
        }

        // 记录开始时间
        startTime = System.currentTimeMillis()

        requestId = data.jobId
        val async = data.async
        requestId?.let {
            // An async job is polled later; a synchronous reply already carries the result and
            // goes straight to onResultResponse.
            if (async) {
                isAsync = true
                mMode = 4
                progressCallback2?.invoke(mMode, this)
                mTaskListener?.onTaskStarted(this)
                val waitTimeS = data.waitTime
                // Only the first accepted reply starts the progress ticker and the first poll;
                // later replies just schedule a poll.
                if (waitTime == 0L) {
                    // Preference order: configured effectProcessTime, then server waitTime in
                    // seconds, then 30 s.
                    val processTime =
                        if (effectProcessTime > 0) effectProcessTime else if (waitTimeS > 0) (waitTimeS * 1000).toLong() else 30000L
                    waitTime = processTime
                    // Tick delay is waitTime / percentageOf / 5 because each tick adds 0.2. For
                    // 30000 ms and 90: 30000/90 = 333, 333/5 = 66 ms, and 450 ticks of 0.2 reach
                    // 90 in about 29.7 s.
                    mainHandler.sendEmptyMessageDelayed(
                        MSG_TYPE_AIGC_PROGRESS,
                        waitTime / percentageOf / 5
                    )

                    // The first poll waits a third of the expected time, e.g. 10000 ms for 30000.
                    mainHandler.sendEmptyMessageDelayed(
                        MSG_TYPE_AIGC_TIMEOUT,
                        waitTime / 3
                    )
                } else {
                    // Later polls come every sixth of waitTime, but never sooner than 3 s: 30000
                    // gives 5000 ms, while 12000 gives 3000 ms, not 2000.
                    mainHandler.sendEmptyMessageDelayed(
                        MSG_TYPE_AIGC_TIMEOUT,
                        (waitTime / 6).coerceAtLeast(3000L)
                    )
                }
            } else {
                isAsync = false
                onResultResponse(response)
            }
        }
    }

    override fun onRequestFailure(throwable: Throwable?) {
        Log.e(TAG, "AIGCTask::Error! fun->requestAIGCFailure, throwable = $throwable")
        // Network failures of the create call are coded from base 100000, and those of the start
        // request below from 200000, so the two are told apart in reports.
        val error = handleNetworkError(100000, throwable)
        reportError(error.code, error.message)
    }

    override fun onStartRequestFailure(throwable: Throwable?) {
        Log.e(TAG, "AIGCTask::Error! fun->requestAIGCFailure, throwable = $throwable")
        val error = handleNetworkError(200000, throwable)
        reportError(error.code, error.message)
    }

    /**
     * Whatever the cancel reply says, the task is released afterwards; the reply is only logged.
     */
    override fun onCancelResponse(response: Response<CancelResponse>?) {
        if (response == null) {
            Log.d(TAG, "AIGCTask::cancelAIGC，response=null")
        } else if (response.body() == null) {
            Log.d(TAG, "AIGCTask::cancelAIGC，body=null")
        } else if (response.body()!!.c == 200) {
            Log.d(TAG, "AIGCTask::cancel succeed!")
        } else {
            Log.d(TAG, "AIGCTask::body.c=${response.body()!!.c}, body.m=${response.body()!!.m}")
        }
        start3()
    }

    override fun onCancelFailure(throwable: Throwable?) {
        val msg = if (throwable?.message != null) throwable.message!! else "Unknown"
        Log.e(TAG, "AIGCTask::Error! fun->cancelAIGCFailure, cause=$msg")
        reportError(7000, msg)
        start3()
    }

    /**
     * Handles a poll reply. A missing body reports 5000, which reportError retries. A body-level
     * failure reports 320000 plus body.c. A valid body resets retryCount, so the retry budget
     * counts only consecutive failed polls.
     */
    override fun onResultResponse(response: Response<AIGCResult>?) {
        if (response?.body() == null) {
            val error = if (response == null) "response=null"
            else if (response.body() == null) "body=null, code=${response.code()}, msg=${response.message()}"
            else "code=${response.code()}, msg=${response.message()}"
            Log.e(TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$error")
            reportError(5000, error)
            return
        }
        val body = response.body()!!
        val data = body.d
        if (body.c != 200 || data == null) {
            val cause = if (data == null) "code=${body.c}, d=null, msg=${body.m}"
            else "code=${body.c}, msg=${body.m}"
            Log.e(TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=${cause}")
            reportError(body.c + 320000, cause)
            return
        }
        //收到响应就置空
        retryCount = 0

        // The server may revise its estimate on each poll. A configured effectProcessTime still
        // takes priority, and the new value changes the tick delay and poll spacing from then on.
        if (data.waitTime > 0) {
            val newWaitTime =
                if (effectProcessTime > 0) effectProcessTime else (data.waitTime * 1000).toLong()
            waitTime = newWaitTime
        }
        val result = "c=200, status=${data.jobStatus}, msg=${body.m}"
        when (data.jobStatus) {
            "success" -> {
                EventTracker.trackEvent("aisdk_aigc_success", null)

                mainHandler.removeMessages(MSG_TYPE_AIGC_PROGRESS)

                // Freezes the simulated progress reached so far; download progress then fills only
                // the remaining range above it.
                curProgress = currentProgress

                Log.d(TAG, "AIGCTask::getAIGCResultSuccess output = $data")
                // Only the first response URL is reported and stored as resultUrl.
                mTaskListener?.onResultUrlChanged(data.responseUrls[0])
                outputUrl = data.responseUrls[0]
                maskUrl = data.maskUrl
                // Without autoDownload the task ends here with URLs only; with it, downloads start
                // and completion waits for onFinish in downloadVideo.
                if (!autoDownload) {
                    currentProgress = 100F
                    mTaskListener?.onProgressUpdate(currentProgress)
                    mTaskListener?.onIdle()
                    start3()
                } else {
                    downloadFirstResult(data.responseUrls)
                    if (!TextUtils.isEmpty(maskUrl)) {
                        downloadVideo(maskUrl!!, true)
                        // successCount grows after each download is started, so finishedCount ==
                        // successCount in onFinish covers the mask too.
                        successCount++
                    }
                }
            }

            "fail" -> {
                Log.e(TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$result")
                mainHandler.removeCallbacksAndMessages(null)
                reportError(323000, data.jobReason)
            }

            "其他错误" -> {
                Log.e(TAG, "AIGCTask::Error! fun->getAIGCResultSuccess, cause=$result")
                mainHandler.removeCallbacksAndMessages(null)
                // This status reports two errors in a row, -8 and then 323100. Because reportError
                // releases the task on the first, the listener is already null by the second,
                // which only reaches the event tracker.
                reportError(-8, result)
                reportError(323100, data.jobReason)
            }

            else -> {
                // Any other status means the job is still running: the pending poll is replaced by
                // a new one spaced as in onRequestSuccess, while progress ticks keep running.
                Log.d(TAG, "AIGCTask::getAIGCResultSuccess, result = $result")
                mainHandler.removeMessages(MSG_TYPE_AIGC_TIMEOUT)
                val delayTime = (waitTime / 6).coerceAtLeast(3000L)
                mainHandler.sendEmptyMessageDelayed(MSG_TYPE_AIGC_TIMEOUT, delayTime)
            }
        }
    }

    /**
     * Open so subclasses can download more than the first URL; each started download must add one
     * to successCount.
     */
    open fun downloadFirstResult(responseUrls: List<String>) {
        downloadVideo(responseUrls[0])
        successCount++
    }

    /**
     * Uses code 5000, so a failed poll goes through the same retry rule as an empty poll reply.
     */
    override fun onResultFailure(throwable: Throwable?) {
        val msg = throwable?.message ?: "Unknown"
        Log.e(TAG, "AIGCTask::getAIGCResultFailure, cause=$msg")
        reportError(5000, msg)
    }

    /**
     * Polls only when jobId and userId are non-empty and signKey is non-null; otherwise nothing is
     * sent and no further poll is scheduled.
     */
    private fun queryJobStatus() {
        if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(mUserId)) {
            signature?.apply { mService.requestAIGCResult(mContext, mUserId.orEmpty(), requestId!!, this) }
        }
    }

    /**
     * Each tick adds 0.2 and schedules the next one until progress reaches percentageOf. From then
     * on progress stays put until the result arrives.
     */
    private fun advanceProgress() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < percentageOf) {
            mainHandler.sendEmptyMessageDelayed(
                MSG_TYPE_AIGC_PROGRESS,
                waitTime / percentageOf / 5
            )
        }
    }

    /*
    1.查询本地图片链接
    remote upload
    2.上传图片（原始图片、蒙层图片）
    3.请求aigc
    * */
    open fun createTask() {
        val images = mutableListOf<String>()
        images.addAll(cacheUrlList.map { it.second })
        remoteUrlMap.toSortedMap().forEach {
            if (it.key < images.size) {
                images.add(it.key, it.value)
            } else {
                images.add(it.value)
            }
        }
        mService.requestAIGC(
            mContext,
            mUserId.orEmpty(),
            signature.orEmpty(),
            headers,
            images,
            userLevel,
            userToken.orEmpty(),
            taskMode
        )
    }

    /**
     * Sends every error to the event tracker with reason = code + 2000000, e.g. 31100 gives
     * "2031100".
     */
    fun reportError(errorCode: Int, msg: String?) {
        val eventMap: HashMap<String, String?> = HashMap()
        eventMap["reason"] = "${errorCode + 2000000}"
        eventMap["errorMsg"] = "$msg"
        EventTracker.trackEvent("aisdk_aigc_fail", eventMap)
        // Code 5000 (poll failures) gets up to two retries one second apart while the task is
        // enabled. After that, and for every other code, pending messages are dropped, the
        // listener gets onError and the task is released.
        if (errorCode == 5000) {
            if (retryCount < 2 && isEnabled) {
                mainHandler.removeMessages(MSG_TYPE_AIGC_TIMEOUT)
                mainHandler.sendEmptyMessageDelayed(MSG_TYPE_AIGC_TIMEOUT, 1000)
                retryCount++
            } else {
                mainHandler.removeMessages(MSG_TYPE_AIGC_PROGRESS)
                mainHandler.removeMessages(MSG_TYPE_AIGC_TIMEOUT)
                mTaskListener?.onTaskFailed(errorCode, msg)
                start3()
            }
        } else {
            mainHandler.removeMessages(MSG_TYPE_AIGC_PROGRESS)
            mainHandler.removeMessages(MSG_TYPE_AIGC_TIMEOUT)
            mTaskListener?.onTaskFailed(errorCode, msg)
            start3()
        }
    }

    /**
     * Cancels the job on the server when one exists and stops all scheduled work. State moves to 7
     * only from an earlier state, so a task already at 8 keeps 8.
     */
    override fun reset() {
        if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(mUserId)) {
            signature?.apply { mService.cancelAIGC(mContext, requestId!!, mUserId.orEmpty(), this) }
        }

        //stop progress task and loop task
        mainHandler.removeCallbacksAndMessages(null)
        if (mMode < 7) {
            mMode = 7
            progressCallback2?.invoke(mMode, this)
        }
    }

    /**
     * Center-crops to the target ratio, keeping the full side that already fits. For 1000x800 to
     * 1:1: target 1.0 < 1.25, so height stays 800, width 800, startX 100. For 800x1000 to 16:9:
     * 1.78 > 0.8, so width stays 800, height 450, startY 275.
     */
    fun cropToRatio(bitmap: Bitmap, widthRatio: Float, heightRatio: Float): Bitmap {
        val targetRatio = widthRatio / heightRatio
        val originalRatio = bitmap.width.toFloat() / bitmap.height.toFloat()

        val cropWidth: Int
        val cropHeight: Int
        val startX: Int
        val startY: Int

        if (targetRatio > originalRatio) {
            // 目标宽高比大于原始比例，按宽度裁剪
            cropWidth = bitmap.width
            cropHeight = (bitmap.width / targetRatio).toInt()
            startX = 0
            startY = (bitmap.height - cropHeight) / 2
        } else {
            // 目标宽高比小于原始比例，按高度裁剪
            cropHeight = bitmap.height
            cropWidth = (bitmap.height * targetRatio).toInt()
            startX = (bitmap.width - cropWidth) / 2
            startY = 0
        }

        return Bitmap.createBitmap(bitmap, startX, startY, cropWidth, cropHeight)
    }

    /**
     * Pairs of (cache key, URL) for each local image in compressedImages order; an empty URL marks
     * a file still waiting for upload.
     */
    val cacheUrlList: MutableList<Pair<String, String>> = ArrayList()
    /**
     * Same shape as cacheUrlList for the mask; at most one entry is added per submit.
     */
    val cacheMaskList: MutableList<Pair<String, String>> = ArrayList()
    /**
     * Maps an input's index in srcImagesPath to its http URL, so those inputs skip compression and
     * upload.
     */
    private val remoteUrlMap = HashMap<Int, String>()
    /**
     * Mode 3 is the only one that accepts an empty image list in submit.
     */
    private var taskMode = 2

    /**
     * Runs only from state 0. It checks parameters in order, reporting 31100 for a missing saveDir
     * with autoDownload, 31802 for no images outside mode 3, 31400 for missing headers or
     * templateId, and 31500 for a local path that doesn't exist. Then it hands the rest to a
     * main-thread coroutine.
     */
    override fun submit(param: AiFaceRequestParam) {
        if (mMode > 0) {
            return
        }
        if (autoDownload && outputPath.isNullOrEmpty()) {
            reportError(31100, "invalid parameter")
            return
        }
        // Strips one trailing separator so the later "$saveDir/$name" paths don't get a double
        // separator.
        if (autoDownload && outputPath!!.endsWith(File.separator)) {
            outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
        }
        val images = param.images
        if (images.isNullOrEmpty() && param.taskMode != 3) {
            reportError(31802, "invalid width parameter")
            return
        }
        if (param.headers.isNullOrEmpty() || TextUtils.isEmpty(taskId)) {
            reportError(31400, "invalid parameter")
            return
        }
        if (images != null) {
            for (image in images) {
                if (image.isNotEmpty() && !image.startsWith("http")) {
                    if (!File(image).exists()) {
                        reportError(31500, "invalid parameter")
                        return
                    }
                }
            }
        }
        taskMode = param.taskMode
        isUploaded = false
        imageUrls.clear()
        if (images != null) {
            imageUrls.addAll(images)
        }

        mService.setCallback(this)

        tempFiles.clear()
        remoteUrlMap.clear()
        CoroutineScope(Dispatchers.Main).launch {
            for (i in imageUrls.indices) {
                if (imageUrls[i].isNotEmpty() && (imageUrls[i].startsWith("http"))) {
                    remoteUrlMap[i] = imageUrls[i]
                } else {
                    val imgFile = File(imageUrls[i])
                    tempFiles.add(imgFile)
                }
            }
            mMode = 1
            progressCallback2?.invoke(mMode, this@AIGCTask)
            mTaskListener?.onStart()
            // Stops if the task was released during onStart.
            if (mMode == 8) {
                return@launch
            }
            // A start3 while an image is compressed clears tempFiles, which ends the job here.
            try {
            for (index in tempFiles.indices) {
                if (!FileUtils.exists(tempFiles[index])) {
                    reportError(31600, "file does not exist!")
                    return@launch
                }
                val srcMd5 = CacheUtils.getStringMd5(tempFiles[index].path)
                //check if has cache, use cache else compress
                val cache = CacheUtils.getCache(
                    mContext,
                    srcMd5,
                    BaseModel.CacheCompressData::class.java
                )
                if (cache != null) {
                    Logger.debug(TAG, " compress has cache:${cache.path},md5:$srcMd5")
                    if (File(cache.path).exists()) {
                        Logger.debug(TAG, " compress file is exists：${cache.path}")
                    } else {
                        Logger.debug(TAG, " compress file not found：${cache.path}")
                    }
                } else {
                    Logger.debug(TAG, " compress no cache:,md5:$srcMd5")
                }
                // A compression cache entry is used only when it exists, is under 12 hours old,
                // points to an existing file and is not older than the source file. Otherwise a
                // stale entry is removed and the image is compressed again, to the JPEG,
                // resolution and size limits from param.
                if (cache == null || System.currentTimeMillis() - cache.t >= 12 * 60 * 60 * 1000L || TextUtils.isEmpty(cache.path) || (!File(cache.path).exists())
                    || tempFiles[index].lastModified() > cache.t) {
                    if (cache != null) {
                        Logger.debug(TAG, "expire,delete compress file")
                        CacheUtils.removeCache(mContext, srcMd5)
                    }
                    val file = tempFiles[index]
                    val compressImgFile = Compressor.compress(mContext, file) {
                        addResolution(param.width, param.height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(param.fileSize)
                    }
                    tempFiles[index] = compressImgFile
                    CacheUtils.putCache(
                        mContext,
                        srcMd5,
                        BaseModel.CacheCompressData(
                            compressImgFile.absolutePath,
                            srcMd5,
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(TAG, " compress add image path:${compressImgFile.absolutePath},md5:$srcMd5")
                } else {
                    Logger.debug(TAG, "find compress image")
                    tempFiles[index] = File(cache.path)
                }
            }
            } catch (e: IndexOutOfBoundsException) {
                if (mMode == 8) return@launch
                throw e
            }
            if (mMode == 8) {
                return@launch
            }
            // The listener may substitute its own file per index; only non-empty paths to existing
            // files replace the compressed one.
            val imgPath = mTaskListener?.onCompressedPaths(tempFiles.map { it.absolutePath }.toMutableList())
            imgPath?.forEachIndexed { index, path ->
                if (!TextUtils.isEmpty(path)) {
                    val file = File(path)
                    if (file.exists()) {
                        tempFiles[index] = file
                    }
                }
            }
            val m: MutableList<Pair<String, String>> = ArrayList()
            for (file in tempFiles.toList()) {
                val imgMd5 = CacheUtils.getFileMd5(file)
                // the key suffix is taken from the coroutine scope's class name
                val md5 =
                    "${imgMd5}_${javaClass.simpleName.lowercase()}"
                val cached = CacheUtils.getCache(
                    mContext, md5, BaseModel.CacheData::class.java
                )
                // Reuse the uploaded url if it is cached and has not expired.
                if (cached != null && System.currentTimeMillis() - cached.t < 12 * 60 * 60 * 1000L && !TextUtils.isEmpty(
                        cached.url
                    )) {
                    cacheUrlList.add(Pair(md5, cached.url))
                    continue
                }
                cached?.run { CacheUtils.removeCache(mContext, md5) }

                m.add(Pair(md5, file.absolutePath))
                cacheUrlList.add(Pair(md5, ""))
            }
            // mask 缓存
            cachedMaskUrl = null
            cacheMaskList.clear()
            // The mask goes through the same cache. When it is not cached it is queued after the
            // images in m, so the upload order is images first, then mask.
            param.maskPath?.takeIf { it.isNotEmpty() }?.let { maskPath ->
                val maskFile = File(maskPath)
                checkCache("_${javaClass.simpleName.lowercase()}",
                    maskFile, { cacheData, md5Code ->
                        cacheMaskList.add(Pair(md5Code, cacheData.url))
                        Logger.debug(
                            TAG,
                            "mask of $maskPath founded. cached in ${cacheData.url}, md5=$md5Code"
                        )
                    }, { _, md5Code ->
                        m.add(Pair(md5Code, maskFile.absolutePath))
                        cacheMaskList.add(Pair(md5Code, ""))
                        Logger.debug(
                            TAG,
                            "NO cache mask found for ${maskFile.absolutePath}, md5=$md5Code"
                        )
                    })
            }
            // Anything queued means an upload (state 2), and createTask follows after
            // onUploadResponse. If nothing is queued, every URL is already known and the job is
            // created here (state 3).
            if (m.size > 0) {
                val parts: MutableList<MultipartBody.Part> = ArrayList()
                for (io in m) {
                    try {
                        // A file that can't be made into a part is skipped; if none remain, 31700
                        // ends the task.
                        val part = CacheUtils.createFilePart(io.second, "files", io.first)
                        parts.add(part)
                    } catch (ignored: NullPointerException) {
                    }
                }
                if (parts.isEmpty()) {
                    Log.e(TAG, "AIGCTask::Error! fun->requestAIGC params error, finish")
                    reportError(31700, "internal error!")
                    return@launch
                }
                mMode = 2
                progressCallback2?.invoke(mMode, this@AIGCTask)

                mTaskListener?.onFilePaths(imageUrls, tempFiles.map {
                    it.absolutePath
                }.toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                mService.uploadImages(
                    mContext,
                    mUserId.orEmpty(),
                    signature.orEmpty(),
                    parts
                )
            } else {
                //任务直接发起
                mMode = 3
                progressCallback2?.invoke(mMode, this@AIGCTask)
                mTaskListener?.onPathGroups(imageUrls, tempFiles.map { it.absolutePath }.toMutableList(),
                    cacheUrlList.map { it.second }.toMutableList()
                )
                val mUrl = cacheMaskList.map { it.second }.getOrNull(0)
                Logger.debug(TAG, "mask used to create task directly= $mUrl")
                if (!TextUtils.isEmpty(mUrl)) {
                    headers["maskUrl"] = mUrl!!
                }
                val paramHeaders = param.headers!!
                val effectType = paramHeaders["effectType"]
                // For effectType 2402 the width and height headers are overwritten with the bounds
                // of the first compressed image.
                if (effectType != null && effectType.toInt() == 2402) {
                    //使用的是第一张图的宽高
                    val mImg = tempFiles.firstOrNull()
                    if (mImg != null) {
                        val imagePath = mImg.absolutePath
                        if (imagePath != null) {
                            val imageSize = BitmapLoader.getBounds(imagePath)
                            headers["width"] = imageSize.width().toString()
                            headers["height"] = imageSize.height().toString()
                        }
                    }
                }
                EventTracker.trackEvent("aisdk_aigc_create", null)
                val images = mutableListOf<String>()
                images.addAll(cacheUrlList.map { it.second })
                remoteUrlMap.toSortedMap().forEach {
                    if (it.key < images.size) {
                        images.add(it.key, it.value)
                    } else {
                        images.add(it.value)
                    }
                }
                mService.requestAIGC(
                    mContext,
                    mUserId.orEmpty(),
                    signature.orEmpty(),
                    headers,
                    images,
                    userLevel,
                    userToken.orEmpty(),
                    taskMode
                )
            }
        }
    }

    /**
     * Resumes an existing job without uploading: from state 0 only, it sets state 4 and asks for
     * the result at once, so the usual poll handling in onResultResponse takes over.
     */
    override fun startByJobId(jobId: String, percentageOf: Float) {
        if (mMode == 0) {
            if (jobId.isEmpty()) {
                reportError(-1, "invalid parameter")
            } else {
                if (autoDownload && (outputPath.isNullOrEmpty())) {
                    reportError(-1, "invalid parameter")
                    return
                }
                if (autoDownload && outputPath!!.endsWith(File.separator)) {
                    outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
                }
                this.requestId = jobId
                mService.setCallback(this)
                startTime = System.currentTimeMillis()

                mMode = 4
                mService.requestAIGCResult(mContext, mUserId.orEmpty(), jobId, signature.orEmpty())
            }
        }
    }

    /**
     * Handles the upload reply. Missing bodies report 110000 plus the HTTP code, and body failures
     * report 120000 plus body.c.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        if (response?.body() == null) {
            val error = if (response == null) "response=null"
            else if (response.body() == null) "body=null, code=${response.code()}, msg=${response.message()}"
            else "code=${response.code()}, msg=${response.message()}"
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", error)
            Log.e(TAG, "AIGCTask::Error! fun->uploadFaceImageSuccess, case=$error")
            reportError((response?.code() ?: 0) + 110000, error)
            return
        }
        val body = response.body()!!
        if (body.c == 200 && !body.d.isNullOrEmpty()) {
            // Returned URLs are matched by order, not by name: each fills the first empty slot in
            // cacheUrlList and then in cacheMaskList, and is cached with the current time. This
            // relies on the server answering in the same order as the uploaded parts.
            for (url in body.d) {
                var find = false
                for (index in cacheUrlList.indices) {
                    if (TextUtils.isEmpty(cacheUrlList[index].second)) {
                        val md5 = cacheUrlList[index].first
                        cacheUrlList[index] = Pair(md5, url)
                        CacheUtils.putCache(mContext, md5, BaseModel.CacheData(url, md5, System.currentTimeMillis()))
                        find = true
                        break
                    }
                }
                if (find) {
                    continue
                }
                for (index in cacheMaskList.indices) {
                    if (TextUtils.isEmpty(cacheMaskList[index].second)) {
                        val md5 = cacheMaskList[index].first
                        cacheMaskList[index] = Pair(md5, url)
                        Logger.debug(TAG, "Cache mask, md5= $md5 , url=${url}")
                        CacheUtils.putCache(mContext, md5, BaseModel.CacheData(url, md5, System.currentTimeMillis()))
                        break
                    }
                }
            }
            mMode = 3
            progressCallback2?.invoke(mMode, this@AIGCTask)
            val cachePaths = tempFiles.map {
                it.absolutePath
            }
            mTaskListener?.onPathGroups(imageUrls, cachePaths.toMutableList(),
                cacheUrlList.map { it.second }.toMutableList()
            )
            val mUrl = cacheMaskList.map { it.second }.getOrNull(0)
            Logger.debug(TAG, "mask used to create task upload done = $mUrl")
            // An uploaded or cached mask URL is passed to the create request as the maskUrl
            // header.
            if (!TextUtils.isEmpty(mUrl)) {
                headers["maskUrl"] = mUrl!!
            }
            val effectType = headers["effectType"]
            if (effectType != null && effectType.toInt() == 2402) {
                val mImg = tempFiles.firstOrNull()
                if (mImg != null) {
                    val imagePath = mImg.absolutePath
                    if (imagePath != null) {
                        val imageSize = BitmapLoader.getBounds(imagePath)
                        headers["width"] = imageSize.width().toString()
                        headers["height"] = imageSize.height().toString()
                    }
                }
            }
            EventTracker.trackEvent("aisdk_aigc_create", null)
            createTask()
        } else {
            val fpath = if (body.d == null) "code=${body.c}, body.d(url)=null, msg=${body.m}"
            else "code=${body.c}, msg=${body.m}"
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", fpath)
            Log.e(TAG, "AIGCTask::Error! fun->uploadFaceImageSuccess, cause= $fpath")
            reportError(body.c + 120000, fpath)
        }
    }

    /**
     * Intentionally does nothing for this task.
     */
    override fun onResultFailurePlaceholderFree() = Unit

    companion object {
        private const val TAG = "AIGCTask"
        /**
         * What values 100 and 101 equal has no meaning; they only need to be distinct so
         * removeMessages can cancel progress ticks and polls separately.
         */
        private const val MSG_TYPE_AIGC_PROGRESS = 100
        private const val MSG_TYPE_AIGC_TIMEOUT = 101
    }
}
