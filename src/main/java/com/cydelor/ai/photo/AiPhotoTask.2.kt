/*
 * Drives one AI photo job through a Handler-based state machine. start passes the stored images to
 * the service, and the service's replies arrive in the on... callbacks of this class. A successful
 * creation reply stores the returned lora id, moves the state value held in maxCount to 4, and
 * schedules two repeating messages on mainHandler: one advances a simulated progress bar and one
 * queries the model status. Each status reply either reschedules the query, finishes at progress
 * 100, or goes to handleTaskError, which reports through taskListener and calls release. setup
 * must run before start because service is lateinit.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import retrofit2.Response
import sign.CacheUtils

/**
 * Task that uploads face images, creates an AI photo model and polls for its result.
 */
class AiPhotoTask(mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {

    private val appContext: Context = mContext
    /**
     * Ceiling for the simulated progress; setup raises it to 95, and real completion jumps
     * straight to 100.
     */
    private var maxProgress = 90
    private lateinit var service: AiPhotoServer
    private var totalCount = 0
    private var finishedCount = 0
    private var progressBase = 0f
    private var waitTimeMillis = 0L
    private var requestTime = 0L
    /**
     * Two hours, 7,200,000 ms, measured from requestTime each time a polling message fires.
     */
    private val timeoutMillis = 2 * 60 * 60 * 1000L

    /**
     * Each pair holds a cache key and its uploaded URL, with null or empty meaning not uploaded
     * yet; onTemplateSuccess fills them in list order.
     */
    private val facePairs = mutableListOf<Pair<String, String?>>()

    // callback for state changes
    private var stateCallback: ((Int, AiPhotoTask) -> Unit)? = null

    // when set, handler work is stored as runnables instead of being run
    private var deferredOps = false
    /**
     * While deferredOps is true, onMessage stores only the latest polling or progress step here
     * instead of running it; release drops both.
     */
    private var pollRunnable: Runnable? = null
    private var postDeferred: Runnable? = null

    /**
     * Assign service for ai photo.
     */
    fun setup(service: AiPhotoServer, templateId: String?, userid: String, signKey: String, userLevel: Int, token: String) {
        // Must run before start or any callback path that touches service, since reading the
        // lateinit field earlier throws; maxProgress is also raised to 95 here, so the ticker runs
        // longer for tasks set up this way.
        this.service = service

        this.resultUrl = templateId
        this.cacheKey = userid
        this.retryCount = userLevel
        maxProgress = 95
        this.content = signKey
        this.traceId = token
    }

    fun setStateCallback(callback: ((Int, AiPhotoTask) -> Unit)?) {
        stateCallback = callback
    }

    override fun getTaskType(): Int = 7

    override fun start(param: AiFaceRequestParam) {
        // Only a task whose state value is still 0 or below can start; in any later state,
        // repeated calls do nothing.
        if (maxCount > 0) {
            return
        }
        // Both the image list and the request key are required. history is replaced wholesale with
        // the new images, and the listener is attached before the request so the reply reaches
        // this object. outputPath must be non-null or the !! throws.
        if (!param.imagePaths.isNullOrEmpty() && !param.requestKey.isNullOrEmpty()) {
            requestKey = param.requestKey
            isCancelled = false
            history.clear()
            history.addAll(param.imagePaths!!)
            service.setListener(this)
            tempFiles.clear()
            service.createAiPhotoModel(appContext, cacheKey, content, this.history, retryCount, traceId, outputPath!!)
            return
        }
        // Error 31802 goes through handleTaskError, which reports and releases the task.
        handleTaskError(31802, "invalid parameter")
    }

    override fun startByJobId(jobId: String, initProgress: Float) {
        // do nothing
    }

    /**
     * Receive AiPhoto request callback.
     */
    override fun onCreateModel(response: Response<CreateModelResult>?) {
        // State 4 or above means a request already succeeded or the task ended, so late or
        // duplicate replies are ignored.
        if (maxCount >= 4) {
            // already past the request stage
            return
        }
        var errCode = 0
        var errMsg: String?
        val item = response?.body()
        if (item != null) {
            // Success needs both code 200 and a lora id; the requestTime taken here starts the
            // two-hour polling timeout.
            if (item.c == 200 && item.d?.loraId != null) {
                // success
                requestTime = System.currentTimeMillis()
                requestId = item.d?.loraId
                if (requestId != null) {
                    isEnabled = true
                    maxCount = 4
                    stateCallback?.invoke(maxCount, this)
                    taskListener?.onRequestSuccess(this)
                    // The first success sets a 10 s wait and starts both the progress ticker and
                    // polling; if a wait was already set, only polling is scheduled.
                    if (waitTimeMillis == 0L) {
                        updateWaitTime(10000)
                        mainHandler.sendEmptyMessageDelayed(MSG_CODE_PROGRESS, waitTimeMillis)
                        mainHandler.sendEmptyMessageDelayed(MSG_CODE_POLLING, waitTimeMillis)
                    } else {
                        mainHandler.sendEmptyMessageDelayed(MSG_CODE_POLLING, waitTimeMillis)
                    }
                }
                return
            }
            errMsg = if (item.d == null) {
                "code=${item.c}, d=null, msg=${item.m}"
            } else {
                if (item.d?.loraId == null) {
                    "code=${item.c}, jobId=null, msg=${item.m}"
                } else {
                    "code=${item.c}, jobId=${item.d?.loraId}, msg=${item.m}"
                }
            }
            Log.e(TAG, "AiPhotoTask::Error! fun->requestAiPhotoSuccess, cause=$errMsg")
            // Server-side rejections add the body code to 220000, so c=500 gives 220500.
            errCode += 220000 + item.c
        } else {
            errMsg = if (response == null) {
                "response=null"
            } else {
                if (response.body() == null) {
                    errCode = response.code()
                    "body=null, code=${response.code()}, msg=${response.message()}"
                } else {
                    errCode = response.code()
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            Log.e(TAG, "AiPhotoTask::Error! fun->requestAiPhotoSuccess, case=$errMsg")
            // HTTP-level failures add 210000 to the status: a 404 with no body gives 210404, and a
            // null response gives 210000.
            errCode += 210000
        }
        handleTaskError(errCode, errMsg)
    }


    /**
     * Receive failure callback.
     */
    override fun onRequestFailure(throwable: Throwable?) {
        Log.e(TAG, "AiPhotoTask::Error! fun->requestAiPhotoFailure, throwable = $throwable")
        // Transport failures are mapped with base 100000 on this path and 200000 for model
        // creation, so the reported code shows which call failed.
        val error = handleNetworkError(100000, throwable)
        handleTaskError(error.code, error.message)
    }

    /**
     * Receive model creation failure callback.
     */
    override fun onCreateModelFailure(throwable: Throwable?) {
        Log.e(TAG, "AiPhotoTask::Error! fun->requestAiPhotoFailure, throwable = $throwable")
        val error = handleNetworkError(200000, throwable)
        handleTaskError(error.code, error.message)
    }

    /**
     * Receive face image upload callback.
     */
    override fun onTemplateSuccess(response: Response<BaseModel.UploadImageResponse>?) {
        var errCode = 0
        var errMsg: String?
        val item = response?.body()
        if (item != null) {
            if (item.c == 200 && item.d?.isNotEmpty() == true) {
                // fill the first face pair that has no url yet with each uploaded url
                for (url in item.d!!) {
                    for (index in facePairs.indices) {
                        if (TextUtils.isEmpty(facePairs[index].second)) {
                            val key = facePairs[index].first
                            facePairs[index] = Pair(key, url)
                            val data = BaseModel.CacheData(url, key, System.currentTimeMillis())
                            CacheUtils.saveCache(appContext, key, data)
                            break
                        }
                    }
                }
                // After upload the state moves to 3, and listeners get the images, temp file paths
                // and URLs. Model creation is then requested with the same stored arguments that
                // start uses.
                maxCount = 3  // Uploaded!
                stateCallback?.invoke(maxCount, this)
                taskListener?.onResultsReady(this.history, this.tempFiles.map { it.absolutePath }, this.facePairs.map { it.second })
                service.createAiPhotoModel(appContext, cacheKey, content, this.history, retryCount, traceId, outputPath!!)
                return
            }
            errMsg = if (item.d == null) {
                "code=${item.c}, body.d(url)=null, msg=${item.m}"
            } else {
                "code=${item.c}, msg=${item.m}"
            }
            taskListener?.onReport("AIface_loadingPage_upload_failed", errMsg)
            Log.e(TAG, "AiPhotoTask::Error! fun->uploadFaceImageSuccess, cause= $errMsg")
            // Upload rejections use 120000 plus the body code; HTTP failures use 110000 plus the
            // status.
            errCode += 120000 + item.c
        } else {
            errMsg = if (response == null) {
                "response=null"
            } else {
                if (response.body() == null) {
                    errCode = response.code()
                    "body=null, code=${response.code()}, msg=${response.message()}"
                } else {
                    errCode = response.code()
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            taskListener?.onReport("AIface_loadingPage_upload_failed", errMsg)
            Log.e(TAG, "AiPhotoTask::Error! fun->uploadFaceImageSuccess, case=$errMsg")
            errCode += 110000
        }
        handleTaskError(errCode, errMsg)
    }

    /**
     * Receive AI photo model status polling result.
     */
    override fun onResultSuccess(response: Response<CreateModelResultList>?) {
        var errMsg: String?
        val item = response?.body()
        if (item != null) {
            if (item.c == 200 && item.d != null && item.d!!.size > 0) {
                // image generating
                mode = 0
                val subItem = item.d!![0]
                errMsg = "c=200, status=${subItem.jobStatus}, msg=${item.m}"
                when (subItem.jobStatus) {
                    "success" -> {
                        // The simulated ticker stops before progress jumps to 100, so no later
                        // tick changes the shown value; release then ends polling and detaches the
                        // service.
                        mainHandler.removeMessages(MSG_CODE_PROGRESS)
                        progressBase = progress
                        Log.d(TAG, "AiPhotoTask::getAiPhotoResultSuccess loraId = ${subItem.loraId}")
                        taskListener?.onLoraIdReady(subItem.loraId)
                        progress = 100F
                        taskListener?.onProgress(progress)
                        taskListener?.onFinish()
                        release()
                        return
                    }
                    "fail" -> {
                        Log.e(TAG, "AiPhotoTask::Error! fun->getAiPhotoResultSuccess, cause=$errMsg")
                        // Failure statuses clear every pending message before reporting, so no
                        // poll or tick fires after the error.
                        mainHandler.removeCallbacksAndMessages(null)
                        handleTaskError(323000, subItem.jobReason)
                        return
                    }
                    "其他错误" -> {
                        Log.e(TAG, "AiPhotoTask::Error! fun->getAiPhotoResultSuccess, cause=$errMsg")
                        mainHandler.removeCallbacksAndMessages(null)
                        handleTaskError(-8, errMsg)
                        handleTaskError(323100, subItem.jobReason)
                        return
                    }
                }
                // Any other status reschedules one poll after the current wait; removing pending
                // polls first keeps a single poll chain.
                Log.d(TAG, "AiPhotoTask::getAiPhotoResultSuccess, result = $errMsg")
                mainHandler.removeMessages(MSG_CODE_POLLING)
                mainHandler.sendEmptyMessageDelayed(MSG_CODE_POLLING, waitTimeMillis)
                return
            }
            errMsg = if (item.d == null) {
                "code=${item.c}, d=null, msg=${item.m}"
            } else {
                "code=${item.c}, msg=${item.m}"
            }
            Log.e(TAG, "AiPhotoTask::Error! fun->getAiPhotoResultSuccess, cause=$errMsg")
            // Non-200 or empty status replies report 320000 plus the body code.
            handleTaskError(320000 + item.c, errMsg)
            return
        }
        errMsg = if (response == null) {
            "response=null"
        } else {
            if (response.body() == null) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }
        }
        Log.e(TAG, "AiPhotoTask::Error! fun->getAiPhotoResultSuccess, cause=$errMsg")
        // A missing body uses code 5000, which handleTaskError treats as retryable rather than
        // fatal.
        handleTaskError(5000, errMsg)
    }

    /**
     * Receive failure callback.
     */
    override fun onQueueFailure(throwable: Throwable?) {
        // A failed status query is not reported as an error. The wait is reset to 10 s and both
        // the ticker and the poll are scheduled again, so polling continues until success, failure
        // or timeout.
        updateWaitTime(10000)
        mainHandler.sendEmptyMessageDelayed(MSG_CODE_PROGRESS, waitTimeMillis)
        mainHandler.sendEmptyMessageDelayed(MSG_CODE_POLLING, waitTimeMillis)
    }

    /**
     * Receive cancel callback.
     * Ignore
     */
    override fun onCancelSuccess(response: Response<CancelResponse>?) {
    }

    /**
     * Receive failure callback.
     * Ignore
     */
    override fun onCancelFailure(throwable: Throwable?) {
        // ignore
    }

    /**
     * These callback methods have empty bodies, so replies of these kinds leave the task
     * unchanged.
     */
    override fun onFaceKeyTask(response: Response<FaceKeyTaskBean>?) {
    }

    override fun onFaceKeyTaskFailure(throwable: Throwable?) {
    }

    override fun onFaceKeyResult(response: Response<FaceKeyResultBean>?) {
    }

    override fun onFaceKeyResultFailure(throwable: Throwable?) {
    }

    override fun onCustomModelCreated(response: Response<CustomModelResponse>?) {
    }

    override fun onCustomModelCreateFailure(throwable: Throwable?) {
    }

    override fun onCustomModelQueried(response: Response<CustomModelResponse>?) {
    }

    override fun onCustomModelQueryFailure(throwable: Throwable?) {
    }

    override fun onStringResponse(response: Response<StringResponse>?) {
    }

    override fun onStringResponseFailure(throwable: Throwable?) {
    }

    override fun onAiPhotoResult(response: Response<AiPhotoResult>?) {
    }

    override fun onAiPhotoResultFailure(throwable: Throwable?) {
    }

    override fun onAiPhotoResultQueried(response: Response<AiPhotoResult>?) {
    }

    override fun onAiPhotoResultQueryFailure(throwable: Throwable?) {
    }

    override fun onMakeupPictureDetected(response: Response<com.cydelor.ai.makeupTask.PictureDetectResponse>?) {
    }

    override fun onMakeupPictureDetectFailure(throwable: Throwable?) {
    }

    override fun onPictureDetected(response: Response<PictureDetectResponse>?) {
    }

    override fun onPictureDetectFailure(throwable: Throwable?) {
    }

    override fun release() {
        // State 8 marks a released task, so repeated calls do nothing.
        if (maxCount == 8) {
            return
        }
        // Messages are cleared first so that no tick or poll runs against the state cleared below.
        mainHandler.removeCallbacksAndMessages(null)
        pollRunnable = null
        postDeferred = null
        service.setListener(null)
        assignStateListener(null)
        maxCount = 8
        stateCallback?.invoke(maxCount, this)
        facePairs.clear()
        tempFiles.clear()
        totalCount = 0
        finishedCount = 0
        requestTime = 0L
    }

    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        // Moves to state 7 only from a lower state, so a released task stays at 8; pending
        // messages are cleared in every case.
        if (maxCount < 7) {
            // setState
            maxCount = 7
            stateCallback?.invoke(maxCount, this)
        }
    }

    private fun updateWaitTime(time: Long) {
        // Listeners are told each time the wait changes.
        waitTimeMillis = time
        taskListener?.onWaitTimeChanged(time)
    }

    private fun updateProgress() {
        // Each tick adds 0.2 and reschedules after waitTimeMillis / maxProgress / 5 using integer
        // division. With 10000 ms and 95, that is 10000/95 = 105, then 105/5 = 21 ms, so reaching
        // 95 from 0 takes about 475 ticks, close to the wait time.
        progress += 0.2f
        taskListener?.onProgress(progress)
        if (progress < maxProgress) {
            mainHandler.sendEmptyMessageDelayed(MSG_CODE_PROGRESS, waitTimeMillis / maxProgress / 5)
        }
    }

    private fun pollModels() {
        // Without a request id, a cache key and content, no query is sent; only replies reschedule
        // polling, so the poll chain stops here.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(cacheKey)) {
            return
        }
        content?.let {
            service.queryAiPhotoModels(appContext, cacheKey, requestId!!, it)
        }
    }

    private fun handleTaskError(errCode: Int, errMsg: String?) {
        val map: HashMap<String, String> = HashMap()
        map["reason"] = (errCode + 3000000).toString()
        map["errorMsg"] = errMsg.toString()
        // Code 5000 is retried: while mode is below 2 and the task is enabled, the poll is resent
        // after 1 s and mode grows. Two consecutive failures therefore retry, and the third, at
        // mode 2, is reported. All other codes always report and release.
        if (errCode == 5000) {
            if (mode < 2 && isEnabled) {
                mainHandler.removeMessages(MSG_CODE_POLLING)
                mainHandler.sendEmptyMessageDelayed(MSG_CODE_POLLING, 1000)
                mode += 1
                return
            }
            mainHandler.removeMessages(MSG_CODE_PROGRESS)
            mainHandler.removeMessages(MSG_CODE_POLLING)
            taskListener?.onError(errCode, errMsg)
            release()
            return
        }
        mainHandler.removeMessages(MSG_CODE_PROGRESS)
        mainHandler.removeMessages(MSG_CODE_POLLING)
        taskListener?.onError(errCode, errMsg)
        release()
    }

    override fun onMessage(msg: Message) {
        when (msg.what) {
            // With deferredOps set, only the latest tick is kept in postDeferred, and nothing
            // reschedules the ticker until that runnable is run.
            MSG_CODE_PROGRESS -> if (deferredOps) {
                postDeferred = Runnable { updateProgress() }
            } else {
                updateProgress()
            }

            MSG_CODE_POLLING -> {
                // Timeout is checked before each poll. reset clears messages, then handleTaskError
                // reports 32900 and releases.
                if (System.currentTimeMillis() - requestTime > timeoutMillis) {
                    reset()  // Cancel polling task
                    handleTaskError(32900, "timeout")
                    return
                }
                if (deferredOps) {
                    // Deferred polls overwrite pollRunnable, so at most one pending poll is held.
                    pollRunnable = Runnable { pollModels() }
                } else {
                    pollModels()
                }
            }
        }
    }

    companion object {
        private const val TAG = "AiPhotoTask"
        /**
         * Message what values for mainHandler; removeMessages uses them to cancel one kind of
         * pending work without touching the other.
         */
        private const val MSG_CODE_PROGRESS = 100
        private const val MSG_CODE_POLLING = 101
    }
}
