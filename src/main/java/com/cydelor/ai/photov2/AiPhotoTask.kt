/*
 * Runs one server-side model-creation job for a list of images and polls it until it succeeds,
 * fails or times out, reporting mode changes to stateChangeListener and progress and results to
 * stateListener. submit hands the images to mService, whose callbacks come back into this class.
 * onCreateModelResponse stores the returned loraId as requestId and starts a START_QUERY_TRIGGER
 * loop on mainHandler, and each poll result goes through handleJobStatus, which either schedules
 * the next query or ends the task. Every error goes through handleError, which ends the task with
 * destroy except for a few retries of code 5000. initialize must run before submit because
 * mService is lateinit.
 */
package com.cydelor.ai.photov2

import android.content.Context
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.makeupTask.PictureDetectResponse
import com.cydelor.ai.photo.AiPhotoResult
import com.cydelor.ai.photo.CreateModelResult
import com.cydelor.ai.photo.CreateModelResultData
import com.cydelor.ai.photo.CreateModelResultList
import com.cydelor.ai.photo.FaceKeyTaskBean
import com.cydelor.ai.photo.StringResponse
import retrofit2.Response
import sign.CacheUtils

class AiPhotoTask(mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {
    private lateinit var mService: AiPhotoServer
    /**
     * Stays zero until the first successful create response; zero makes onCreateModelResponse set
     * 1000 ms and check the initial job status itself. It also sets the progress tick delay.
     */
    private var pollIntervalMs = 0L
    /**
     * advanceProgress stops rescheduling itself once progress reaches this value; initialize
     * raises it from 90 to 95.
     */
    private var progressCap = 90
    private var stateChangeListener: ((state: Int, task: AiPhotoTask) -> Unit)? = null

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, or two hours, counted from startTimeMillis, which is set
     * on a successful create response; it is checked only when a query trigger fires.
     */
    private val timeoutMillis = 2 * 60 * 60 * 1000L
    private var startTimeMillis = 0L
    private val appContext: Context = mContext
    /**
     * Pairs of (cache key, uploaded URL); an empty second value marks a slot still waiting for a
     * URL.
     */
    private val uploadedImages = mutableListOf<Pair<String, String>>()

    override fun getTaskType(): Int {
        return 7
    }

    override fun onMessage(msg: Message) {
        when (msg.what) {
            START_PROGRESS_TRIGGER -> {
                // While paused, a trigger is stored instead of run, and a later trigger replaces
                // the stored Runnable, so at most one of each kind is kept.
                if (paused) {
                    progressTask = Runnable { advanceProgress() }
                } else {
                    advanceProgress()
                }
            }
            START_QUERY_TRIGGER -> {
                // The timeout is checked before each query: reset clears all pending messages and
                // marks the task finished, then handleError reports 32900 and destroys it.
                if (System.currentTimeMillis() - startTimeMillis > timeoutMillis) {
                    reset()
                    handleError(32900, "timeout")
                    return
                }
                if (paused) {
                    queryTask = Runnable { queryPhotoResult() }
                } else {
                    queryPhotoResult()
                }
            }
        }
    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // In this class mode is only ever raised (to 3, 4, 7 or 8), so an instance that has
        // started or ended ignores further submits.
        if (mode > MODE_INIT) {
            return // 一个任务同时只能进行一个
        }

        // The !! on traceId and imageList throws if the request lacks either value.
        traceId = aiFaceRequestParam.traceId!!
        outputPath = aiFaceRequestParam.outputPath

        running = false
        history.clear()
        history.addAll(aiFaceRequestParam.imageList!!)

        // The callback is registered before the request so that the service's responses come back
        // to this instance.
        mService.setCallback(this)
        tempFiles.clear()
        // The original image list in history goes straight to the create request; submit does not
        // start an upload step.
        mService.createAiPhotoModel(
            appContext, cacheKey, pictureTraceId, history,
            netLevel, resultUrl, outputPath!!, listener
        )
    }

    /**
     * mode moves to MODE_FINISHED only from a lower mode, so listeners are not told twice and
     * MODE_FAILED (8) is never lowered to 7.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        if (mode < MODE_FINISHED) {
            mode = MODE_FINISHED
            stateChangeListener?.invoke(mode, this)
        }
    }

    /**
     * Copies its arguments into inherited fields: templateId into resultUrl, userid into cacheKey,
     * signKey into content and token into pictureTraceId, which queryPhotoResult later sends as
     * the signature.
     */
    fun initialize(
        service: AiPhotoServer,
        templateId: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String
    ) {
        this.mService = service
        resultUrl = templateId
        cacheKey = userid
        netLevel = userLevel
        progressCap = 95
        content = signKey
        pictureTraceId = token
    }

    fun setStateListener(stateChangeListener: ((state: Int, task: AiPhotoTask) -> Unit)?) {
        this.stateChangeListener = stateChangeListener
    }

    override fun onFaceDetectFailure(error: Throwable?) {
    }

    /**
     * Error codes are 110000 plus the HTTP code when there is no body, and 120000 plus body.c when
     * the server code is not 200 or no URLs come back. For example, HTTP 500 gives 110500, which
     * handleError records as 3110500.
     */
    override fun onUploadImageResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (body == null) {
            val errorMsg: String
            val errorCode: Int
            if (response == null) {
                errorCode = 0
                errorMsg = "response=null"
            } else if (response.body() == null) {
                errorCode = response.code()
                errorMsg = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                errorCode = response.code()
                errorMsg = "code=${response.code()}, msg=${response.message()}"
            }
            stateListener?.onUploadError("AIface_loadingPage_upload_failed", errorMsg)
            Log.e(TAG, "$TAG::Error! fun->uploadFaceImageSuccess, case=$errorMsg")
            handleError(110000 + errorCode, errorMsg)
            return
        }

        if (body.c != 200 || body.d.isNullOrEmpty()) {
            val errorMsg = if (body.d == null) {
                "code=${body.c}, body.d(url)=null, msg=${body.m}"
            } else {
                "code=${body.c}, msg=${body.m}"
            }
            stateListener?.onUploadError("AIface_loadingPage_upload_failed", errorMsg)
            Log.e(TAG, "$TAG::Error! fun->uploadFaceImageSuccess, cause= $errorMsg")
            handleError(body.c + 120000, errorMsg)
            return
        }

        // Each returned URL fills the first slot with an empty URL, in order, and is cached under
        // that slot's key with the current time. URLs beyond the number of empty slots are
        // dropped.
        for (imageUrl in body.d) {
            for (i in uploadedImages.indices) {
                if (TextUtils.isEmpty(uploadedImages[i].second)) {
                    uploadedImages[i] = Pair(uploadedImages[i].first, imageUrl)
                    //cache
                    CacheUtils.put(
                        appContext, uploadedImages[i].first, BaseModel.CacheData(
                            imageUrl, uploadedImages[i].first, System.currentTimeMillis()
                        )
                    )
                    break
                }
            }
        }
        mode = MODE_UPLOADED
        stateChangeListener?.invoke(mode, this)
        stateListener?.run {
            val localImages = mutableListOf<String>()
            tempFiles.forEach {
                localImages.add(it.absolutePath)
            }
            // Three lists go to the listener: the submitted images, the absolute paths of
            // tempFiles and the URLs from uploadedImages in slot order.
            onUploaded(history, localImages, uploadedImages.map { it.second })
        }
        //createModel
        mService.createAiPhotoModel(
            appContext, cacheKey, pictureTraceId, history,
            netLevel, resultUrl, outputPath!!, listener
        )
    }

    override fun onUploadFailure(error: Throwable?) {
        Log.e(TAG, "$TAG::Error! fun->requestAiPhotoFailure, throwable = $error")
        // handleNetworkError is given the base code 100000 for upload failures; create-request
        // failures below use 200000.
        val taskError = handleNetworkError(100000, error)
        handleError(taskError.code, taskError.message)
    }

    override fun onPictureDetectResponse(response: Response<PictureDetectResponse>?) {
    }

    override fun onCreateModelFailure(error: Throwable?) {
    }

    override fun onFaceKeyFailure(error: Throwable?) {
    }

    override fun onFaceKeyResponse(response: Response<FaceKeyTaskBean>?) {
    }

    override fun onFaceKeyResultResponse(response: Response<FaceKeyResultBeanV2>?) {
    }

    override fun destroy() {
        // The MODE_FAILED guard lets destroy run only once, although the success path and
        // handleError both call it. It also sets MODE_FAILED after a successful job.
        if (mode == MODE_FAILED) return
        mainHandler.removeCallbacksAndMessages(null)
        queryTask = null
        progressTask = null
        // The task is detached from the service and stateListener is cleared, so no further
        // results or errors reach the listener after this point.
        mService.setCallback(null)
        stateListener = null
        mode = MODE_FAILED
        stateChangeListener?.invoke(mode, this)
        uploadedImages.clear()
        tempFiles.clear()
        startTimeMillis = 0L
        stepCount = 0
        attemptCount = 0
    }

    override fun onCreateModelResponse(response: Response<CreateModelResult>?) {
        // Once a job has been created, later create responses are ignored, so a second response
        // cannot start a second polling loop.
        if (mode >= MODE_CREATED_START) {
            return
        }
        if (response?.body() == null) {
            val errorMsg: String
            val errorCode: Int
            if (response == null) {
                errorCode = 0
                errorMsg = "response=null"
            } else if (response.body() == null) {
                errorCode = response.code()
                errorMsg = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                errorCode = response.code()
                errorMsg = "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "$TAG::Error! fun->requestAiPhotoSuccess, case=$errorMsg")
            handleError(210000 + errorCode, errorMsg)
            return
        }
        val result = response.body()!!
        if (result.c != 200 || result.d == null || result.d!!.loraId == null) {
            val errorMsg = when {
                result.d == null -> {
                    "code=${result.c}, d=null, msg=${result.m}"
                }

                result.d!!.loraId == null -> {
                    "code=${result.c}, jobId=null, msg=${result.m}"
                }

                else -> {
                    "code=${result.c}, jobId=${result.d!!.loraId}, msg=${result.m}"
                }
            }
            Log.e(TAG, "$TAG::Error! fun->requestAiPhotoSuccess, cause=$errorMsg")
            // The code is 220000 plus the server code; for example, c = 401 gives 220401.
            handleError(220000 + result.c, errorMsg)
            return
        }

        // The two-hour timeout starts here, not at submit.
        startTimeMillis = System.currentTimeMillis()

        requestId = result.d!!.loraId
        if (requestId != null) {
            enabled = true
            mode = MODE_CREATED_START
            stateChangeListener?.invoke(mode, this)
            stateListener?.onStart(this)
            mainHandler.sendEmptyMessageDelayed(START_PROGRESS_TRIGGER, 0L)
            // On the first create the interval is zero, so the job status in the create response
            // is handled at once and can already end the task before the first query is scheduled.
            if (pollIntervalMs != 0L) {
                mainHandler.sendEmptyMessageDelayed(START_QUERY_TRIGGER, pollIntervalMs)
            } else {
                setPollInterval(1000L)
                val resultText =
                    "c=200, status=${result.d!!.jobStatus}, msg=${result.m}"
                handleJobStatus(result.d!!, resultText)
                mainHandler.sendEmptyMessageDelayed(START_QUERY_TRIGGER, pollIntervalMs)
            }
        }
    }

    override fun onAiPhotoRequestFailure(error: Throwable?) {
        Log.e(TAG, "$TAG::Error! fun->requestAiPhotoFailure, throwable = $error")
        val taskError = handleNetworkError(200000, error)
        handleError(taskError.code, taskError.message)
    }

    override fun onAiPhotoCreated(response: Response<AiPhotoResult>?) {
    }

    override fun onModelFailure(error: Throwable?) {
    }

    override fun onPollFailure(error: Throwable?) {
    }

    override fun onAiPhotoPolled(response: Response<AiPhotoResult>?) {
    }

    override fun onPollRequestFailure(error: Throwable?) {
    }

    override fun onCancelFailure(error: Throwable?) {
    }

    override fun onStringResponse(response: Response<StringResponse>?) {
    }

    override fun startByJobId(jobId: String, publishTime: Float) {
        TODO("Not yet implemented")
    }

    override fun onDetectResponse(response: Response<com.cydelor.ai.photo.PictureDetectResponse>?) {
    }

    override fun onRetryRequest(error: Throwable?) {
        // Polling slows to 10 seconds, and both the progress loop and the query loop restart after
        // that delay; pending triggers are dropped first so only one chain of each runs.
        setPollInterval(10000L)
        mainHandler.removeMessages(START_PROGRESS_TRIGGER)
        mainHandler.removeMessages(START_QUERY_TRIGGER)
        mainHandler.sendEmptyMessageDelayed(START_PROGRESS_TRIGGER, pollIntervalMs)
        mainHandler.sendEmptyMessageDelayed(START_QUERY_TRIGGER, pollIntervalMs)
    }

    override fun onPhotoResultResponse(response: Response<CreateModelResultList>?) {
        if (response?.body() == null) {
            val errorMsg: String
            val errorCode: Int
            if (response == null) {
                errorCode = 0
                errorMsg = "response=null"
            } else if (response.body() == null) {
                errorCode = response.code()
                errorMsg = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                errorCode = response.code()
                errorMsg = "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$errorMsg")
            // A missing body uses code 5000, the only code that handleError retries.
            handleError(5000, errorMsg)
            return
        }

        val result = response.body()!!
        // A server code other than 200, a null list or an empty list ends the task with code
        // 320000 plus the server code.
        if (result.c != 200 || result.d == null || result.d!!.size <= 0) {
            val errorMsg: String = if (result.d == null) {
                "code=${result.c}, d=null, msg=${result.m}"
            } else {
                "code=${result.c}, msg=${result.m}"
            }
            Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$errorMsg")
            handleError(320000 + result.c, errorMsg)
            return
        }
        // A good poll resets retryCount, so the retry limit counts only consecutive 5000 errors.
        retryCount = 0
        val resultText = "c=200, status=${result.d!![0].jobStatus}, msg=${result.m}"
        // Only the first entry of the returned list is checked.
        handleJobStatus(result.d!![0], resultText)
    }

    /**
     * 判断状态
     */
    private fun handleJobStatus(data: CreateModelResultData, result: String) {
        when (data.jobStatus) {
            "success" -> {
                // On success the progress loop stops, finalProgress keeps the progress reached so
                // far, the loraId is reported, progress jumps to 100 and the task is destroyed.
                mainHandler.removeMessages(START_PROGRESS_TRIGGER)
                finalProgress = progress
                // 获取 loraId
                Log.d(TAG, "$TAG::getAiPhotoResultSuccess loraId = ${data.loraId}")
                stateListener?.onLoraId(data.loraId)
                progress = 100f
                stateListener?.onProgress(progress)
                stateListener?.onFinish()
                destroy()
            }

            "fail" -> {
                Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$result")
                mainHandler.removeCallbacksAndMessages(null)
                // A failed job reports 323000 with the server's jobReason as the cause.
                handleError(323000, data.jobReason)
            }

            "其他错误" -> {
                Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$result")
                mainHandler.removeCallbacksAndMessages(null)
                handleError(UNKNOWN_ERROR, result)
                handleError(323100, data.jobReason)
            }

            else -> {
                Log.d(TAG, "$TAG::getAiPhotoResultSuccess, result = $result")
                // Any other status counts as still running. The pending query is removed before
                // one new query is scheduled, so only one polling loop runs.
                mainHandler.removeMessages(START_QUERY_TRIGGER)
                mainHandler.sendEmptyMessageDelayed(START_QUERY_TRIGGER, pollIntervalMs)
            }
        }
    }

    private fun handleError(reason: Int, cause: String?) {
        val map: MutableMap<String, String> = HashMap()
        // The reported reason is offset by 3000000; for example, 5000 becomes "3005000".
        map["reason"] = (3000000 + reason).toString()
        map["errorMsg"] = cause + ""
        if (reason == 5000) {
            // For code 5000 the query is retried after one second while enabled is set. With
            // retryCount going 0, 1, 2, the third consecutive failure reports the error and ends
            // the task.
            if (retryCount < 2 && enabled) {
                mainHandler.removeMessages(START_QUERY_TRIGGER)
                mainHandler.sendEmptyMessageDelayed(START_QUERY_TRIGGER, 1000L)
                retryCount += 1
            } else {
                mainHandler.removeMessages(START_PROGRESS_TRIGGER)
                mainHandler.removeMessages(START_QUERY_TRIGGER)
                stateListener?.onError(reason, cause)
                destroy()
            }
        } else {
            mainHandler.removeMessages(START_PROGRESS_TRIGGER)
            mainHandler.removeMessages(START_QUERY_TRIGGER)
            stateListener?.onError(reason, cause)
            destroy()
        }
    }

    private fun setPollInterval(interval: Long) {
        pollIntervalMs = interval
        stateListener?.onPollInterval(interval)
    }

    private fun queryPhotoResult() {
        // If requestId or cacheKey is empty or pictureTraceId is null, no request is sent. No
        // response then schedules the next query, so polling stops.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(cacheKey)) return
        val signature = pictureTraceId ?: return
        mService.queryAiPhotoTask(appContext, cacheKey, requestId!!, signature)
    }

    // While paused, triggered work is kept here instead of being run.
    private var paused = false
    private var progressTask: Runnable? = null
    private var queryTask: Runnable? = null
    /**
     * The progress value at the moment the job succeeded, kept before progress is forced to 100.
     */
    private var finalProgress = 0f

    private fun advanceProgress() {
        // Each tick adds 0.2, and the loop ends once progress reaches progressCap.
        progress += 0.2f
        stateListener?.onProgress(progress)
        if (progress < progressCap) {
            // The delay uses Long integer division: with 1000 ms and a cap of 95 it is 1000 / 95 /
            // 5 = 2 ms, and with 10000 ms it is 105 / 5 = 21 ms.
            mainHandler.sendEmptyMessageDelayed(
                START_PROGRESS_TRIGGER,
                pollIntervalMs / progressCap / 5
            )
        }
    }

    companion object {
        private const val TAG = "AiPhotoTask"

        /**
         * The checks above use >, >= and < on these values, so any new mode must keep this numeric
         * order.
         */
        private const val MODE_FAILED = 8
        private const val MODE_FINISHED = 7
        private const val MODE_CREATED_START = 4
        private const val MODE_UPLOADED = 3
        private const val MODE_INIT = 0
        /**
         * These two message codes let removeMessages stop the query loop and the progress loop
         * separately.
         */
        private const val START_QUERY_TRIGGER = 101
        private const val START_PROGRESS_TRIGGER = 100
        private const val UNKNOWN_ERROR = -8
    }

    private var attemptCount = 0
    private var stepCount = 0

}
