/*
 * Runs one image-to-video job against EmoVideoServer: it creates the job, polls it, optionally
 * downloads the result, and reports progress and a numeric stage to listeners. initialize stores
 * the settings and registers the task as the server callback. submit, or startByJobId for an
 * existing job, starts the animator and the job, and the create response schedules message 101 on
 * mainHandler. onMessage handles 101 by querying the job until it succeeds, fails or times out,
 * and with autoDownload set the result goes to downloadVideo, which maps download percent into the
 * top of the progress range. Failures go through handleError, and each path that ends the task
 * calls start3, which stops timers, detaches the callback and sets the stage to 8.
 */
package com.cydelor.ai.emoVideo

import android.content.Context
import android.os.Message
import android.util.Log
import animation.ProgressAnimator
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel.UploadImageResponse
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.photo.CancelResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.io.File

/**
 * The stage lives in maxCount: 3 while creating, 4 while polling, 5 while downloading, 6 on
 * success, 7 after cancel and 8 after cleanup. submit and startByJobId only proceed while it is
 * not above 0.
 */
class EmoVideoTask(mContext: Context) : BaseFaceTask(mContext), AiTaskListener {
    companion object {
//        1 - 创建中任务
//        2 - 已创建任务
//        3 - 开始创建任务
//        4 - 任务生成中
//        5 - 下载中
//        6 - 任务生成成功
//        7 - 任务生成退出
//        8 - 任务使用完成，清理资源
    }

    private lateinit var mService: EmoVideoServer
    /**
     * Number of downloads started. onFinish ends the task only once downloadedCount reaches it.
     */
    var downloadCount = 0
        private set
    var downloadedCount = 0
    /**
     * Milliseconds per percent, set by initialize. A value of 0 or less falls back to
     * defaultTimePerPercentage.
     */
    private var timePerPercentage: Long = 0
    /**
     * Polling delay set by initialize. A value of 0 or less makes queryInterval derive from the
     * progress timing.
     */
    private var timeQueryTask: Long = 0
    /**
     * Holds currentProgress at the moment the job reports success. Download percentages are scaled
     * into the range above it.
     */
    private var baseProgress = 0f
    /**
     * Set once the job id is known. Each 101 message measures the timeout from it.
     */
    private var startTime: Long = 0

    /**
     * Receives each stage change as (maxCount, this).
     */
    var listener: ((Int, EmoVideoTask) -> Unit)? = null
    private var testMode: Boolean = false
    private var deferred: Boolean = false

    // While deferred is set, the pending subtasks are held here instead of being run.
    private var queryTaskRunnable: Runnable? = null
    /**
     * Pending progress tick, held the same way as queryTaskRunnable. start3 clears both.
     */
    private var progressRunnable: Runnable? = null
    private val context2: Context = mContext

    /**
     * initialize overwrites this. Progress from the animator and from the 100 tick stops here
     * until the result arrives.
     */
    private var maxProgress = 95
    /**
     * 4000 ms per percent when none is configured.
     */
    private var defaultTimePerPercentage: Long = 1000 * 4

    /**
     * Example: timeQueryTask 0 and timePerPercentage 0 give 2 * 4000 = 8000 ms between queries.
     */
    private val queryInterval: Long
        get() = if (timeQueryTask > 0) timeQueryTask else 2 * effectiveTimePerPercentage

    /**
     * 87,000,000 ms, about 24 hours after startTime. It is checked only when a 101 message is
     * handled.
     */
    private val timeoutMillis: Long = 87000000L
    /**
     * Both lists are only emptied, in start3.
     */
    private val requestParams: MutableList<Pair<String, String>> = ArrayList()
    private val extraParams: MutableList<Pair<String, String>> = ArrayList()

    /**
     * Template key from submit, sent as audioKey.
     */
    private var secondaryInput = ""

    /**
     * Source key from submit, sent as imageKey.
     */
    private var primaryInput = ""

    private val effectiveTimePerPercentage: Long
        get() = if (timePerPercentage > 0) {
            timePerPercentage
        } else {
            defaultTimePerPercentage
        }

    /**
     * Built on first access with the timing and currentProgress of that moment, so initialize must
     * run before submit or startByJobId for the configured timing to apply. Each update goes
     * through updateProgressTo and so stays at or under maxProgress.
     */
    private val progressAnimator: ProgressAnimator by lazy {
        ProgressAnimator.create(
            1.0f,
            effectiveTimePerPercentage,
            initialProgress = currentProgress,
            onUpdate = { updateProgressTo(it) },
        )
    }


    /**
     * Must be called before submit or startByJobId, because mService is lateinit and the server
     * callback is registered here.
     */
    fun initialize(
        templateid: String,
        service: EmoVideoServer,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String,
        ifTest: Boolean,
        timePerPercentage: Long,
        effectPercentageOf: Int,
        timeQueryTask: Long,
    ) {
        testMode = ifTest
        taskId = templateid
        this.mService = service
        // userid is kept in cacheKey and userLevel in retryCount. Both are later sent to the
        // server as userid and level.
        this.cacheKey = userid
        this.retryCount = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        this.timeQueryTask = timeQueryTask
        this.timePerPercentage = timePerPercentage
        // A nonzero effectPercentageOf wins; otherwise the cap is 90 with auto download, leaving
        // room for download currentProgress, or 95 without.
        this.maxProgress = if (effectPercentageOf != 0) effectPercentageOf else if (autoDownload) 90 else 95
        this.outputPath = saveDir
        this.signature = signKey
        this.userToken = token
        this.mService.setCallback(this)
    }

    //<editor-fold desc="Private Methods">

    private fun advanceProgress() {
        // Handles message 100: adds one percent, reports it and re-sends message 100 after 4000
        // ms. Once currentProgress reaches maxProgress, no new message is sent and the chain
        // stops.
        currentProgress++
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress >= maxProgress) {
            return
        }
        mainHandler.sendEmptyMessageDelayed(
            100,
            4000
        )
    }

    /**
     * Animator callback. Once the cap is reached, the target is ignored and the capped value is
     * reported again. Otherwise the target is clamped: with cap 90, a target of 93.5 reports 90.
     */
    private fun updateProgressTo(target: Float) {
        if (currentProgress >= maxProgress) {
            mTaskListener?.onProgressUpdate(currentProgress)
            return
        }
        currentProgress = target
        currentProgress = currentProgress.coerceAtMost(maxProgress.toFloat())
        mTaskListener?.onProgressUpdate(currentProgress)
    }

    private fun queryTask() {
        // Polling needs both the job id and the user id. Without them the query is skipped and
        // nothing schedules another 101, so polling stops.
        if (requestId.isNullOrEmpty() || cacheKey.isNullOrEmpty()) return
        mService.queryAiPhotoTask(
            context = context2,
            jobId = requestId!!,
            userid = cacheKey,
            signKey = signature!!,
            ifTest = testMode
        )
    }

    private fun cancelTask() {
        // The server cancel needs both ids, but local timers are cleared either way.
        if (!requestId.isNullOrEmpty() && !cacheKey.isNullOrEmpty()) {
            mService.cancelAiPhotoTask(context2, cacheKey, signature!!, requestId!!)
        }
        mainHandler.removeCallbacksAndMessages(null)
        // Only earlier stages move to 7, so a task already at 7 or 8 is not reported as cancelled
        // again.
        if (maxCount < 7) {
            maxCount = 7
            listener?.invoke(maxCount, this)
        }
    }

    /**
     * Latest percent per download url, averaged in onProgress.
     */
    var downloadProgressMap = HashMap<String, Int>()
        private set
    private fun downloadVideo(url: String) {
        // The entry starts at 0, so the average counts this url before its first progress
        // callback.
        downloadProgressMap[url] = 0
        Log.d("EmoVideoTask", "EmoVideoTask::download video url=$url")
        val filename =
            System.currentTimeMillis().toString() + ".mp4"
        val savePath = outputPath + File.separator + filename
        maxCount = 5
        listener?.invoke(maxCount, this)
        downloader!!.download(url, savePath, object : DownloadListener {
            override fun onStart() {
                mTaskListener?.onDownloadStart(url)
            }

            override fun onProgress(progress: Int) {
                // The animator is cancelled on the main thread so that download progress alone
                // drives currentProgress from here on.
                mainHandler.post { progressAnimator.cancel() }
                downloadProgressMap[url] = progress

                var progressSum = 0
                for (p in downloadProgressMap) {
                    progressSum += p.value
                }
                // Integer average over all tracked urls. The map holds at least this url, so the
                // size is never 0.
                val progressTotal = progressSum / downloadProgressMap.size
                // Example: baseProgress 90 and 50 percent downloaded give 90 + 50 * 10 / 100 = 95.
                val progressTarget = baseProgress + progressTotal * (100 - baseProgress) / 100
                this@EmoVideoTask.currentProgress = progressTarget

                mTaskListener?.onProgressUpdate(this@EmoVideoTask.currentProgress)
            }

            override fun onFinish(savePath: String?) {
                // A null path is treated as a download failure with code 434100.
                if (savePath == null) {
                    onDownloadFailure(434100, "save failed!")
                    return
                }
                Log.d("EmoVideoTask", "EmoVideoTask::download save path=$savePath")
                downloadedCount++
                currentProgress = 100f
                mTaskListener?.onProgressUpdate(currentProgress)
                resultSavePath = savePath
                mTaskListener?.onDownloadComplete(savePath)
                Log.d("EmoVideoTask", "EmoVideoTask::download save path=$savePath")
                // Only after every started download has finished does the task reach stage 6,
                // report idle and clean up.
                if (downloadCount == downloadedCount) {
                    maxCount = 6
                    listener?.invoke(maxCount, this@EmoVideoTask)
                    resultSavePath = savePath
                    mTaskListener?.onIdle()
                    start3()
                }
            }

            override fun onDownloadFailure(error: Int, msg: String?) {
                val message = msg ?: "Unknown"
                Log.e(
                    "EmoVideoTask",
                    "EmoVideoTask::Error! fun->downloadVideo, download video failure, msg=$message",
                )
                handleError(error, message)
            }
        })
    }

    //</editor-fold>

    fun handleError(code: Int, msg: String?) {
        // Code 5000 is retried twice once isEnabled is set. With mMode at 0 and then 1, each call
        // re-arms the query and counts up, and the third 5000 in a row falls through to failure. A
        // valid query reply resets mMode to 0.
        if (code == 5000) {
            if (mMode < 2 && isEnabled) {
                mainHandler.removeMessages(101)
                mainHandler.sendEmptyMessageDelayed(101, queryInterval)
                mMode++
                return
            }
        }
        // A failure stops both timers, notifies the task listener and ends the task through
        // start3.
        mainHandler.removeMessages(100)
        mainHandler.removeMessages(101)
        mTaskListener?.onTaskFailed(code, msg)

        start3()
    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // After start3 the stage is 8, so a finished task cannot be submitted again.
        if (maxCount > 0) return
        // jobId 非空判断
        if (autoDownload && outputPath.isNullOrEmpty()) {
            handleError(31100, "invalid parameter")
            return
        }

        // The trailing separator is removed so the path join in downloadVideo does not double it.
        if (autoDownload && outputPath!!.endsWith(File.separator)) {
            outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
        }

        // The animator starts before validation. If validation fails, start3 inside handleError
        // cancels it.
        if (!progressAnimator.isStarted) {
            progressAnimator.start()
        }

        // 2. 传入参数校验
        if (aiFaceRequestParam.source.isNullOrEmpty()
            || aiFaceRequestParam.template.isNullOrEmpty()
            || aiFaceRequestParam.fullPoint == null
            || aiFaceRequestParam.facePoint == null
        ) {
            handleError(31802, "invalid parameter")
            return
        }
        primaryInput = aiFaceRequestParam.source!!
        secondaryInput = aiFaceRequestParam.template!!
        isRunning = false
        mService.setCallback(this)
        // The listener sees the previous stage and then 3.
        listener?.invoke(maxCount, this@EmoVideoTask)
        maxCount = 3
        listener?.invoke(maxCount, this@EmoVideoTask)
        // Creation runs off the main thread. If start3 has run by then, the stage is 8 and the
        // request is skipped.
        CoroutineScope(Dispatchers.IO).launch {
            if (maxCount == 8) return@launch

            mService.createAiPhotoTask(
                context = context2,
                userid = cacheKey,
                signkey = signature!!,
                imageKey = primaryInput,
                audioKey = secondaryInput,
                level = retryCount,
                deviceToken = userToken.orEmpty(),
                extBox = aiFaceRequestParam.fullPoint!!,
                faceBox = aiFaceRequestParam.facePoint!!,
                ifTest = testMode,
            )
        }
    }

    override fun onCreateAiPhotoTaskResponse(response: Response<Image2VideoResponse>?) {
        //如果状态已经是任务启动，直接返回
        if (maxCount >= 4) {
            return
        }
        val resp = response?.body()
        if (resp != null) {
            val d = resp.d
            if (resp.c == 200 && d != null) {
                startTime = System.currentTimeMillis()
                requestId = d.jobId
                if (requestId != null) {
                    isEnabled = true
                    maxCount = 4
                    listener?.invoke(maxCount, this)
                    mTaskListener?.onTaskStarted(this)
                    // The first query waits queryInterval.
                    mainHandler.sendEmptyMessageDelayed(
                        101,
                        queryInterval
                    )
                }
            } else {
                val cause = if (null == d) {
                    "code=${resp.c}, d=null, msg=${resp.m}"
                } else if (null == d) {
                    "code=${resp.c}, jobId=null, msg=${resp.m}"
                } else {
                    "code=${resp.c}, jobId=${d}, msg=${resp.m}"
                }
                Log.e(
                    "EmoVideoTask",
                    "EmoVideoTask::Error! fun->requestAIGCSuccess, cause=$cause",
                )
                // Server code 3042 is passed on unchanged. Other codes are offset by 220000, so
                // 500 becomes 220500.
                if (3042 == resp.c) {
                    handleError(3042, cause)
                } else {
                    handleError(resp.c + 220000, cause)
                }
            }
        } else {
            // HTTP failures are offset by 210000, so HTTP 404 becomes 210404. A null response
            // gives 210000.
            val code = response?.code() ?: 0
            val cause = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(
                "EmoVideoTask",
                "EmoVideoTask::Error! fun->requestAIGCSuccess, case=$cause",
            )
            handleError(
                code + 210000,
                cause
            )
        }
    }

    fun onCreateTaskFailure(error: Throwable?) {
    }

    override fun onQueryAiPhotoTaskResponse(response: Response<Image2VideoResponse>?) {
        val resp = response?.body()
        if (resp != null) {
            val d = resp.d
            if (resp.c == 200 && d != null) {
                // A valid reply resets the 5000 retry count used by handleError.
                mMode = 0
                val result =
                    "c=200, status=" + d.jobStatus + ", msg=" + resp.m
                if ("success" == d.jobStatus) {
                    mainHandler.removeMessages(100)
                    // Progress at this moment becomes the base for download scaling.
                    baseProgress = currentProgress
                    Log.d(
                        "EmoVideoTask",
                        "EmoVideoTask::getAIGCResultSuccess output = $d"
                    )
                    mTaskListener?.onResultUrlChanged(d.responseUrls.firstOrNull().orEmpty())
                    // autoDownload holds the autoDownload flag from initialize; without it the
                    // result is reported at 100 and the task ends with no download.
                    if (autoDownload) {
                        // downloadCount is raised before the download starts so that onFinish can
                        // compare against it.
                        downloadCount++
                        downloadVideo(d.responseUrls.firstOrNull().orEmpty())
                    } else {
                        currentProgress = 100f
                        mTaskListener?.onProgressUpdate(currentProgress)
                        mTaskListener?.onIdle()
                        start3()
                    }
                } else if ("fail" == d.jobStatus) {
                    Log.e(
                        "EmoVideoTask",
                        "EmoVideoTask::Error! fun->getAIGCResultSuccess, cause=$result",
                    )
                    // All pending messages are dropped before code 323000 is reported.
                    mainHandler.removeCallbacksAndMessages(null)
                    handleError(
                        323000,
                        d.jobStatus
                    )
                } else {
                    Log.d(
                        "EmoVideoTask",
                        "EmoVideoTask::getAIGCResultSuccess, result = $result"
                    )
                    // Any other status means the job is still running. The query is re-armed after
                    // queryInterval, but never sooner than 3000 ms.
                    mainHandler.removeMessages(101)
                    mainHandler.sendEmptyMessageDelayed(
                        101,
                        queryInterval.coerceAtLeast(3000)
                    )
                }
            } else {
                val cause = if (null == d) {
                    "code=${resp.c}, d=null, msg=${resp.m}"
                } else {
                    "code=${resp.c}, msg=${resp.m}"
                }
                Log.e(
                    "EmoVideoTask",
                    "EmoVideoTask::Error! fun->getAIGCResultSuccess, cause=$cause",
                )
                // Code 3036 is passed on unchanged. Other codes are offset by 320000.
                if (3036 == resp.c) {
                    handleError(3036, cause)
                } else {
                    handleError(resp.c + 320000, cause)
                }
            }
        } else {
            val cause = if (null == response) {
                "response=null"
            } else if (null == response.body()) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(
                "EmoVideoTask",
                "EmoVideoTask::Error! fun->getAIGCResultSuccess, cause=$cause",
            )
            // A missing body is reported as 5000, which handleError may retry.
            handleError(
                5000,
                cause
            )
        }
    }

    override fun onQueryAiPhotoTaskFailure(t: Throwable?) {
        // A transport failure re-arms the query at queryInterval without changing mMode, so these
        // retries are not counted toward the 5000 limit.
        mainHandler.sendEmptyMessageDelayed(101, queryInterval)
    }

    /**
     * Resumes polling an existing job: it skips creation, enters stage 4 directly and queries at
     * once instead of after queryInterval.
     */
    override fun startByJobId(jobId: String, initProgress: Float) {
        // Same single-start guard and output path handling as submit.
        if (maxCount > 0) return
        if (autoDownload && this.outputPath.isNullOrEmpty()) {
            handleError(31100, "invalid parameter")
            return
        }
        if (autoDownload && this.outputPath!!.endsWith(File.separator)) {
            this.outputPath = this.outputPath!!.substring(0, this.outputPath!!.length - 1)
        }
        mService.setCallback(this)
        startTime = System.currentTimeMillis()
        requestId = jobId
        isEnabled = true
        maxCount = 4
        listener?.invoke(maxCount, this)
        // Resumes from the caller's currentProgress, clamped to the cap, before the animator starts from
        // its value.
        updateProgressTo(initProgress)
        if (!progressAnimator.isStarted) {
            progressAnimator.start()
        }
        mainHandler.sendEmptyMessage(101)
    }

    override fun onMessage(msg: Message) {
        when (msg.what) {
            // progress tick
            100 -> {
                // While deferred, only the latest tick is kept. The 100 chain pauses, because
                // advanceProgress, which re-sends it, is not called here.
                if (deferred) {
                    progressRunnable = Runnable { advanceProgress() }
                } else {
                    advanceProgress()
                }
            }

            // query task result
            101 -> {
                // Timeout is checked before each query. cancelTask moves the stage to 7, then
                // failure 32900 and cleanup follow.
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    cancelTask()
                    handleError(32900, "timeout")
                    return
                }
                if (deferred) {
                    // While deferred, repeated 101 messages overwrite the held query, so at most
                    // one is kept.
                    queryTaskRunnable = Runnable { queryTask() }
                } else {
                    queryTask()
                }
            }
        }
    }

    override fun start3() {
        // Cleanup runs once. Stage 8 makes later calls return at once.
        if (maxCount == 8) return
        progressAnimator.cancel()
        mainHandler.removeCallbacksAndMessages(null)
        queryTaskRunnable = null
        progressRunnable = null
        mService.setCallback(null)
        assignStateListener(null)
        maxCount = 8
        listener?.invoke(maxCount, this)
        // Lists and counters are reset, but the stage stays at 8.
        requestParams.clear()
        extraParams.clear()
        tempFiles.clear()
        startTime = 0
        downloadedCount = 0
        downloadCount = 0
    }

    // <editor-fold desc="EmoVideo topic AI Tools specified methods">

    override fun reset() {
        // The listener sees 7 and then 8, unless the task has already finished.
        cancelTask()
        start3()
    }

    override val taskType: Int
        get() = 4

    // </editor-fold>

    // <editor-fold desc="Server callbacks">
    override fun onCancelAiPhotoTaskResponse(response: Response<CancelResponse>?) {
    }

    /**
     * The cancel outcome, success or failure, is not acted on, because cancelTask has already
     * stopped local work.
     */
    override fun onCancelAiPhotoTaskFailure(t: Throwable?) {
    }

    override fun onCreateAiPhotoTaskFailure(t: Throwable?) {
        Log.e(
            "EmoVideoTask",
            "EmoVideoTask::Error! fun->requestAIGCFailure, throwable = $t",
        )
        // handleNetworkError builds a code and message from base 200000 and the throwable. The
        // result goes through handleError like any other failure.
        val taskError =
            handleNetworkError(200000, t)
        handleError(taskError.code, taskError.message)
    }

    fun onUploadImageResponse(response: Response<UploadImageResponse>?) {
    }

    /**
     * Detect-task responses have no effect in this task.
     */
    override fun onCreatePictureDetectTaskResponse(response: Response<Image2VideoResponse>?) {
    }

    override fun onCreatePictureDetectTaskFailure(t: Throwable?) {
    }

//</editor-fold>
}
