/*
 * Runs one remote custom-model job: submit sends the source (a URL on the server), onCreateCustomModelSuccess
 * stores the returned task id and starts two handler loops, and onCustomModelsResponse polls
 * until the server reports a final status. Message 100 moves a simulated progress value and
 * message 101 asks for the task status, and both run on mainHandler. The inherited maxCount field
 * holds the lifecycle stage: 0 is idle, 4 is running, 7 is cancelled and 8 is reset, and each
 * change is reported through progressCallback. All failures go through handleError, which stops
 * both loops, notifies the task listener and releases it (start3).
 */
package com.cydelor.ai.photo

import android.content.Context
import android.os.Message
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel.UploadImageResponse
import com.cydelor.ai.image2video.Image2VideoResponse
import com.cydelor.ai.image2video.PictureDetectResponse
import retrofit2.Response

class CustomModelTask(private val mContext: Context) : BaseFaceTask(mContext),
    AiPhotoCallback {

    companion object {
        private const val TAG = "CustomModelTask"
    }

    override val taskType: Int
        get() = 8

    /**
     * 120 × 60 × 1000 = 7,200,000 ms, which is two hours measured from startTime before a status
     * poll gives up.
     */
    private val TIMEOUT = 120 * 60 * 1000L
    private var startTime = 0L
    private lateinit var mService: AiPhotoServer
    private val mParams = mutableListOf<Pair<String, String>>()
    private var mCount: Int = 0
    private var mTotalCount: Int = 0
    private var interval = 0L

    private var maxProgress = 90
    private var mProgress = 0f

    /**
     * Receives the new maxCount value each time the lifecycle stage changes.
     */
    private var progressCallback: ((Int, CustomModelTask) -> Unit)? = null

    fun setProgressCallback(progressCallback: ((Int, CustomModelTask) -> Unit)?) {
        this.progressCallback = progressCallback
    }

    /**
     * Must be called before submit or startByJobId, because mService is lateinit. The
     * arguments are kept in inherited fields that the request and poll calls read back: userid
     * goes to cacheKey, signKey to signature, userLevel to retryCount and token to userToken.
     */
    fun config(
        service: AiPhotoServer,
        templateId: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String,
    ) {
        mService = service
        taskId = templateId
        cacheKey = userid
        retryCount = userLevel
        signature = signKey
        maxProgress = 95
        userToken = token
    }

    // 100: progress tick, 101: task status poll
    override fun onMessage(msg: Message) {
        when (msg.what) {
            100 -> {
                // While paused, only the most recent tick is kept as a Runnable, and no further
                // message is scheduled until it runs.
                if (isPaused) pendingProgressTask =
                    Runnable { advanceProgress() }
                else advanceProgress()
            }

            101 -> {
                // The timeout is checked only when a poll fires, so it cannot trigger once polling
                // has stopped.
                if (System.currentTimeMillis() - startTime > TIMEOUT) {
                    // reset moves the stage to 7, and then handleError releases it at 8.
                    reset()
                    handleError(32900, "timeout")
                    return
                }
                if (isPaused) pendingPollTask =
                    Runnable { requestTaskStatus() }
                else requestTaskStatus()
            }
        }
    }

    /**
     * reason is the code plus 4000000, so a timeout (32900) becomes 4032900.
     */
    private fun handleError(code: Int, ex: String?) {
        val eventParams = HashMap<String, String>()
        eventParams["reason"] = (code + 4000000).toString()
        eventParams["errorMsg"] = "${ex}"
        if (code == 5000) {
            // a failed status query is retried a limited number of times
            if (mMode < 2 && isEnabled) {
                mainHandler.removeMessages(101)
                mainHandler.sendEmptyMessageDelayed(
                    101, 1000L
                )
                mMode++
            } else {
                mainHandler.apply {
                    removeMessages(100)
                    removeMessages(101)
                }
                mTaskListener?.onTaskFailed(code, ex)
                start3()
            }
        } else {
            mainHandler.apply {
                removeMessages(100)
                removeMessages(101)
            }
            mTaskListener?.onTaskFailed(code, ex)
            start3()
        }
    }

    private var isPaused = false
    private var pendingPollTask: Runnable? = null
    private var pendingProgressTask: Runnable? = null

    /**
     * The query is sent only when both a task id and cacheKey are set, and otherwise it does
     * nothing. The reply comes back to onCustomModelsResponse.
     */
    private fun requestTaskStatus() {
        if (!requestId.isNullOrEmpty() && cacheKey.isNotEmpty()) {
            mService.queryCustomModels(mContext, cacheKey, requestId!!, signature.orEmpty())
        }
    }

    /**
     * Every tick delay and every poll delay is derived from this interval, and listeners are told
     * when it changes.
     */
    private fun onProgressInterValChanged(interval: Long) {
        this.interval = interval
        mTaskListener?.onElapsed(interval)
    }

    /**
     * Each tick adds 0.2, and the delay is interval / maxProgress / 5 in integer math. With
     * interval 10000 and maxProgress 95 the delay is 10000/95 = 105, then /5 = 21 ms. Reaching 95
     * takes 475 ticks, so about 10 s, which is roughly one poll interval. Ticks stop at
     * maxProgress, and only a success sets progress to 100.
     */
    private fun advanceProgress() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < maxProgress) {
            mainHandler.sendEmptyMessageDelayed(
                100,
                interval / maxProgress / 5
            )
        }
    }

    override fun onCreateCustomModelSuccess(response: Response<CustomModelResponse>?) {
        // A response that arrives after the task is running, cancelled or reset is ignored.
        if (maxCount >= 4) {
            return
        }
        val body = response?.body()
        if (body != null && body.c == 200 && body.d?.taskId != null) {
            startTime = System.currentTimeMillis()
            requestId = body.d!!.taskId
            if (requestId != null) {
                isEnabled = true
                maxCount = 4
                progressCallback?.invoke(maxCount, this)
                mTaskListener?.onTaskStarted(this)
                // On the first start the interval is 0, so it is set to 10 s and both loops begin.
                // If an interval already exists, only polling is restarted.
                if (interval == 0L) {
                    onProgressInterValChanged(10 * 1000L)
                    mainHandler.apply {
                        sendEmptyMessageDelayed(100, interval)
                        sendEmptyMessageDelayed(101, interval)
                    }
                } else {
                    mainHandler.sendEmptyMessageDelayed(101, interval)
                }
            }
        } else {
            val ex = if (body == null) {
                if (response == null) "response=null"
                else if (response.body() == null) "body=null, code=${response.code()}, msg=${response.message()}"
                else "code=${response.code()}, msg=${response.message()}"
            } else if (body.d == null) "code=${body.c}, d=null, msg=${body.m}"
            else if (body.d?.taskId == null) "code=${body.c}, jobId=null, msg=${body.m}"
            else "code=${body.c}, jobId=${body.d!!.taskId}, msg=${body.m}"
            Log.e(
                TAG,
                TAG + "::" + (if (body == null) "Error! fun->requestAiPhotoSuccess, case="
                else "Error! fun->requestAiPhotoSuccess, cause=") + ex
            )
            // With no body, the code becomes the HTTP code plus 210000, for example 500 → 210500,
            // or 210000 when the response is null. A body with a bad c gives c plus 220000.
            handleError(if (body == null) (response?.code() ?: 0) + 210000 else body.c + 220000, ex)
        }
    }

    override fun onCreateCustomModelFailure(t: Throwable?) {
        Log.e(TAG, TAG + "::" + "Error! fun->requestCustomModelFailure, throwable = $t")
        // handleNetworkError turns the throwable into a type and message, using 200000 as its
        // base.
        val apiError = handleNetworkError(200000, t)
        handleError(apiError.code, apiError.message)
    }

    override fun onCreateAiPhotoTaskFailure(t: Throwable?) {

    }

    /**
     * The outcome depends on taskStatus, and every status that is not listed keeps polling after
     * another full interval.
     */
    override fun onCustomModelsResponse(response: Response<CustomModelResponse>?) {
        val body = response?.body()
        if (body != null) {
            if (body.c == 200 && body.d != null) {
                mMode = 0
                val ex = "c=${body.c}, status=${body.d!!.taskStatus}, msg=${body.m}"
                when (body.d!!.taskStatus) {
                    "success" -> {
                        // Only the tick loop is stopped here. Any pending poll is cleared later by
                        // reset.
                        mainHandler.removeMessages(100)
                        mProgress = currentProgress
                        Log.d(TAG, "$TAG::getCustomModelResultSuccess templateId = ${body.d!!.templateId}")
                        // onResult comes before the final progress of 100 and before onFinish.
                        mTaskListener?.onKeyValue("templateId", body.d!!.templateId!!)
                        currentProgress = 100f
                        mTaskListener?.onProgressUpdate(currentProgress)
                        mTaskListener?.onIdle()
                        start3()
                    }
                    "fail" -> {
                        Log.e(
                            TAG,
                            "$TAG::Error! fun->getCustomModelResultSuccess, cause=$ex"
                        )
                        // Both loops are cleared before the error is reported, so no tick or poll
                        // can fire after the failure.
                        mainHandler.removeCallbacksAndMessages(null)
                        handleError(323000, body.d!!.taskReason)
                    }
                    "其他错误" -> {
                        Log.e(
                            TAG,
                            "$TAG::Error! fun->getCustomModelResultSuccess, cause=$ex"
                        )
                        mainHandler.removeCallbacksAndMessages(null)
                        handleError(-8, ex)
                        handleError(323100, body.d!!.taskReason)
                    }
                    else -> {
                        Log.d(TAG, "$TAG::getCustomModelResultSuccess, result = $ex")
                        mainHandler.removeMessages(101)
                        mainHandler.sendEmptyMessageDelayed(
                            101,
                            interval
                        )
                    }
                }
            } else {
                val ex = if (body.d == null) "code=${body.c}, d=null, msg=${body.m}"
                else "code=${body.c}, msg=${body.m}"
                Log.e(TAG, "$TAG::Error! fun->getCustomModelResultSuccess, cause=$ex")
                // A status reply whose c is not 200 is reported as c plus 320000, for example 500
                // → 320500.
                handleError(body.c + 320000, ex)
            }
        } else {
            val ex = if (response == null) "response=null"
            else if (response.body() == null) "body=null, code=${response.code()}, msg=${response.message()}"
            else "code=${response.code()}, msg=${response.message()}"
            Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$ex")
            // 5000 is the code that handleError retries, so an empty status reply can be polled
            // again up to twice.
            handleError(5000, ex)
        }
    }

    override fun onFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?) {

    }

    override fun onFaceKeyTaskFailure(t: Throwable?) {

    }

    override fun onFaceKeyResultResponse(response: Response<FaceKeyResultBean>?) {

    }

    override fun onFaceKeyResultFailure(t: Throwable?) {
    }

    override fun onQueryAiPhotoModelsSuccess(response: Response<CreateModelResultList>?) {

    }

    override fun onCreateAiPhotoModelSuccess(response: Response<CreateModelResult>?) {

    }

    override fun onUploadFailure(t: Throwable?) {
        Log.e(TAG, TAG + "::" + "Error! fun->uploadFaceImageFailure, throwable = $t")
        val apiError = handleNetworkError(100000, t)
        handleError(apiError.code, apiError.message)
    }

    override fun onCreatePictureDetectTaskSuccess(response: Response<Image2VideoResponse>?) {

    }

    override fun onCreatePictureDetectTaskFailure(t: Throwable?) {
    }

    override fun onUploadResponse(result: Response<UploadImageResponse>?) {
    }

    override fun onGetFaceInfoSuccess(result: Response<PictureDetectResponse>?) {
    }

    override fun onPictureDetectResponse(result: Response<PictureDetectResponse>?) {
    }

    override fun onCreateAiPhotoTaskSuccess(response: Response<Image2VideoResponse>?) {

    }

    override fun onAiPhotoResultFailure(t: Throwable?) {

    }

    override fun onAiPhotoResultResponse(response: Response<Image2VideoResponse>?) {

    }

    /**
     * After a failed poll the interval goes back to 10 s and both loops are rescheduled. This does
     * not count toward the mMode retry limit.
     */
    override fun onCustomModelsFailure(t: Throwable?) {
        if (maxCount != 4) return
        onProgressInterValChanged(10 * 1000L)
        mainHandler.removeMessages(100)
        mainHandler.removeMessages(101)
        mainHandler.sendEmptyMessageDelayed(
            100,
            interval
        )
        mainHandler.sendEmptyMessageDelayed(101, interval)
    }

    override fun onQueryAiPhotoModelsFailure(t: Throwable?) {

    }

    override fun onPictureDetectFailure(t: Throwable?) {

    }

    override fun onCreateAiPhotoModelFailure(t: Throwable?) {
        Log.e(TAG, TAG + "::" + "Error! fun->requestAiPhotoModelFailure, throwable = $t")
        val apiError = handleNetworkError(200000, t)
        handleError(apiError.code, apiError.message)
    }

    override fun onCancelCustomModelFailure(t: Throwable?) {
        val ex = t?.message ?: "Unknown"
        Log.e(TAG, "$TAG::Error! fun->cancelCustomModelFailure, cause=$ex")
        // handleError already releases, so the start3 that follows returns at once because of the
        // maxCount == 8 guard.
        handleError(7000, ex)
        start3()
    }

    override fun onCancelCustomModelSuccess(response: Response<CancelResponse>?) {
        if (response == null) {
            Log.d(TAG, "$TAG::cancelCustomModel，response=null")
        } else {
            if (response.body() == null) {
                Log.d(TAG, "$TAG::cancelCustomModel，body=null")
            } else {
                val body = response.body()!!
                if (body.c == 200) {
                    Log.d(TAG, "$TAG::cancel succeed!")
                } else {
                    Log.d(TAG, "$TAG::body.c=${body.c}, body.m=${body.m}")
                }
            }
        }
        // Whatever the cancel reply contains, the task ends up reset.
        start3()
    }

    /**
     * The cancel request is sent only when a task id exists. Handler work is cleared either way,
     * and the stage moves to 7 only if it is below 7, so calling this twice does not report twice.
     */
    override fun reset() {
        if (!requestId.isNullOrEmpty() && cacheKey.isNotEmpty()) {
            mService.cancelCustomModel(mContext, requestId!!, cacheKey, signature.orEmpty())
        }
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            progressCallback?.invoke(maxCount, this)
        }
    }

    /**
     * Returns early when the stage is already 8, which lets several error and cancel paths call it
     * without clearing twice. The service listener is detached, so late callbacks are no longer
     * delivered to this task.
     */
    override fun start3() {
        if (maxCount == 8) {
            return
        }
        mainHandler.removeCallbacksAndMessages(null)
        pendingPollTask = null
        pendingProgressTask = null
        mService.setListener(null)
        images = null
        maxCount = 8
        progressCallback?.invoke(maxCount, this)
        mParams.clear()
        results.clear()
        startTime = 0L
        mTotalCount = 0
        mCount = 0
    }

    /**
     * Resumes an existing job from idle by polling its id at once. The stage goes to 4, but the
     * tick and poll loops start only after a status reply schedules them.
     */
    override fun startByJobId(jobId: String, progress: Float) {
        if (maxCount == 0) {
            requestId = jobId
            startTime = System.currentTimeMillis()
            currentProgress = progress
            if (interval == 0L) onProgressInterValChanged(10 * 1000L)
            mService.setListener(this)
            isEnabled = true
            maxCount = 4
            progressCallback?.invoke(maxCount, this)
            requestTaskStatus()
        }
    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // Only an idle task with maxCount 0 sends a new request. Later calls are ignored.
        if (maxCount > 0) return
        val sourcePath = aiFaceRequestParam.imageUrl
        if (sourcePath.isNullOrEmpty()) {
            handleError(31802, "invalid parameter")
            return
        }
        mService.setListener(this)
        // The reply comes back to onCreateCustomModelSuccess, and a network failure comes back to
        // onCreateCustomModelFailure.
        mService.createCustomModel(mContext, cacheKey, signature.orEmpty(), sourcePath, retryCount, userToken.orEmpty())
    }

    override fun onGetFaceInfoFailure(t: Throwable?) {
    }
}
