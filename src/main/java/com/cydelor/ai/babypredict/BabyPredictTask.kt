/*
 * Runs one baby-prediction job from start to finish. submit checks the request, then on an IO
 * coroutine compresses the input images (reusing a 12-hour compression cache), uploads the ones
 * without a cached URL, and asks the service for a prediction from the image URLs. The service
 * answers through onUploadResponse, onRequestSuccess and onResultResponse. Meanwhile a main-thread
 * handler runs two timed messages: 100 moves a simulated progress bar and 101 polls for the
 * result. maxCount holds a stage number from 1 to 8, reported through callback, and start3
 * is the final step that drops all timers and the service callback.
 */
package com.cydelor.ai.babypredict

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.babypredictV2.AIGCBabyPredictResult
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.common.utils.Logger
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils

/**
 * Acts as its own service callback. setup must be called before submit or start3, because both use
 * the lateinit mService.
 */
class BabyPredictTask(mContext: Context) : BaseFaceTask(mContext), BabyPredictCallback {

    /**
     * Assigned only in setup. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mService: BabyPredictServer

    private val taskContext = mContext

    /**
     * Base value for download progress. It is set to 50 when the result arrives, so download
     * percent p maps to 50 + p * 0.5 and reaches 100 when p is 100.
     */
    private var taskProgress: Float = 0f
    /**
     * Highest value the simulated bar may reach: 90 when setup gets autoDownload true (room is
     * left for the download) and 95 otherwise.
     */
    private var progressCap: Int = 90
    /**
     * Stays 0 until the first accepted prediction request, which sets it to 30000. start3 does not
     * reset it, so later requests on the same task skip the progress ticks.
     */
    private var timeout: Long = 0

    // While deferred, pending progress/poll ticks are stored instead of being run.
    private var deferred = false
    /**
     * Each slot holds only the latest postponed tick; a newer tick replaces the older one. start3
     * clears both slots.
     */
    private var deferredPoll: Runnable? = null
    private var deferredAdvance: Runnable? = null
    var effectType: Int = -1
        private set

    var effectParam: String = ""
        private set

    /**
     * Set when the prediction task is accepted. Message 101 measures the 15-minute poll limit
     * (900000 ms) from this moment.
     */
    private var pollStartTime = 0L
    private val pollTimeoutMillis = 900_000L
    /**
     * One pair per input image, in image order: the fusion cache key and the uploaded URL, or an
     * empty string until an upload fills it.
     */
    private val resultPairs = ArrayList<Pair<String, String>>()
    /**
     * Receives the new maxCount stage number every time the stage changes.
     */
    var callback: ((Int, BabyPredictTask) -> Unit)? = null

    /** The source photos of the job, as submitted, and the gender it is asked for. */
    private val history = mutableListOf<String>()
    private var status: String = ""

    override fun startByJobId(jobId: String, progress: Float) {

    }

    /**
     * Final step for every outcome. It can run only once per task: once maxCount is 8, later calls
     * return at once. It cancels all handler messages and drops postponed ticks before clearing
     * the callbacks, so no late poll or tick can fire afterwards.
     */
    override fun start3() {
        if (maxCount == 8) {
            return
        }
        mainHandler.removeCallbacksAndMessages(null)
        deferredAdvance = null
        deferredPoll = null
        mService.setCallback(null)
        assignProgressCallback(null)
        // Stage 8 is also checked by the coroutine in submit, which stops compressing or uploading
        // once it sees this value.
        maxCount = 8
        callback?.invoke(maxCount, this)

        resultPairs.clear()
        pollStartTime = 0L
    }

    /**
     * Cancels every pending tick and poll. It lowers the stage to 7 only when the stage is below
     * 7, so a task that already finished stays at 8.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            callback?.invoke(maxCount, this)
        }
    }

    /**
     * Handles the answer to uploadImages. On code 200 it fills the empty URL slots in resultPairs
     * and moves on to the prediction request. Any other answer is reported as an error.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (body != null) {
            if (body.c == 200 && !body.d.isNullOrEmpty()) {
                // Each returned URL goes into the first slot that is still empty. Example: slots
                // [(a,""),(b,"u0"),(c,"")] with d=[u1,u2] become [(a,u1),(b,u0),(c,u2)]. Each
                // filled slot is also cached under its fusion key.
                for (u in body.d!!) {
                    for (index in resultPairs.indices) {
                        if (TextUtils.isEmpty(resultPairs[index].second)) {
                            val md5 = resultPairs[index].first
                            resultPairs[index] = Pair(md5, u)
                            CacheUtils.putCache(
                                taskContext,
                                md5,
                                BaseModel.CacheData(u, md5, System.currentTimeMillis())
                            )
                            break
                        }
                    }
                }
                // Stage 3 means prediction requested. This path matches the no-upload branch at
                // the end of submit.
                maxCount = 3
                callback?.invoke(maxCount, this)
                mTaskListener?.onPathGroups(history, null, resultPairs.map { it.second }.toMutableList())
                val sign = signature.orEmpty()
                mService.requestBabyPredict(
                    taskContext,
                    cacheKey, sign, resultPairs.map { it.second },
                    effectType,
                    status, effectParam, retryCount
                )
            } else {
                val msg = if (body.d == null)
                    "code=${body.c}, body.d(url)=null, msg=${body.m}"
                else
                    "code=${body.c}, msg=${body.m}"
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", msg)
                Log.e(
                    TAG,
                    "BabyPredictTask::Error! fun->uploadFaceImageSuccess, cause= $msg"
                )
                // The server code is added to the error base. For example, c=401 is reported as
                // 120401.
                reportError(120000 + body.c, msg)
            }
        } else {
            val msg = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", msg)
            Log.e(
                TAG,
                "BabyPredictTask::Error! fun->uploadFaceImageSuccess, case=$msg"
            )
            // A null response adds 0, so it is reported as 110000; an HTTP 500 is reported as
            // 110500.
            reportError(
                110000 + (response?.code() ?: 0),
                msg
            )
        }
    }

    /**
     * Handles each poll answer. "success" with URLs either finishes at once or downloads the first
     * URL, "fail" ends the task, and any other status schedules the next poll.
     */
    override fun onResultResponse(response: Response<AIGCBabyPredictResult>?) {
        val body = response?.body()
        if (body != null) {
            val json = body.d
            if (body.c == 200 && json != null) {
                val logTmp = "c=200, status=" + json.taskStatus + ", msg=" + body.m
                when (json.taskStatus) {
                    "success" -> {
                        val urls = json.responseUrls
                        if (!urls.isNullOrEmpty()) {
                            // Stops the simulated bar so it cannot overwrite the real progress
                            // that follows.
                            mainHandler.removeMessages(100)
                            taskProgress = 50f
                            Log.d(
                                TAG,
                                "BabyPredictTask::getAIGCResultSuccess output = $urls"
                            )
                            mTaskListener?.onResultUrlChanged(urls[0])
                            // This flag is set from setup's autoDownload. When it is true, the
                            // first URL is saved to disk before the task completes.
                            if (autoDownload) {
                                downloadSwapFace(urls[0])
                            } else {
                                currentProgress = 100f
                                mTaskListener?.onProgressUpdate(currentProgress)
                                mTaskListener?.onIdle()
                                start3()
                            }
                        } else {
                            Log.e(
                                TAG,
                                "BabyPredictTask::Error! fun->getAIGCResultSuccess, cause=$logTmp"
                            )
                            mainHandler.removeCallbacksAndMessages(null)
                            // A "success" status with no URLs is treated as a failure.
                            reportError(323000, logTmp)
                        }
                    }

                    "fail" -> {
                        Log.e(
                            TAG,
                            "BabyPredictTask::Error! fun->getAIGCResultSuccess, cause=$logTmp"
                        )
                        mainHandler.removeCallbacksAndMessages(null)
                        reportError(323000, json.taskReason)
                    }

                    else -> {
                        Log.d(
                            TAG,
                            "BabyPredictTask::getAIGCResultSuccess, result = $logTmp"
                        )
                        // Removing the old message first keeps only one poll pending. With the
                        // default 30000 ms timeout, the next poll comes 5000 ms later (timeout /
                        // 6, but never less than 3000).
                        mainHandler.removeMessages(101)
                        mainHandler.sendEmptyMessageDelayed(
                            101,
                            (timeout / 6).coerceAtLeast(3000L)
                        )
                    }
                }
            } else {
                val tmp = if (body.d == null)
                    "code=${body.c}, d=null, msg=${body.m}"
                else
                    "code=${body.c}, msg=${body.m}"
                Log.e(
                    TAG,
                    "BabyPredictTask::Error! fun->getAIGCResultSuccess, cause=$tmp"
                )
                // For example, c=500 with a body is reported as 320500.
                reportError(320000 + body.c, tmp)
            }
        } else {
            val tmp = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(
                TAG,
                "BabyPredictTask::Error! fun->getAIGCResultSuccess, cause=$tmp"
            )
            // A missing body during polling uses the same code 5000 as a thrown failure.
            reportError(5000, tmp)
        }
    }

    override fun onResultFailure(t: Throwable?) {
        val reason = t?.message ?: "Unknown"
        Log.e(TAG, "BabyPredictTask::getAIGCResultFailure, cause=$reason")
        reportError(5000, reason)
    }

    override fun onResultError(t: Throwable?) {
        val reason = t?.message ?: "Unknown"
        Log.e(TAG, "BabyPredictTask::getAIGCResultFailure, cause=$reason")
        reportError(5000, reason)
    }

    /**
     * Every error path goes through here. It stops both timers, tells progressCallback, and then
     * ends the task through start3, so no error leaves polling running.
     */
    fun reportError(code: Int, msg: String?) {
        if (code == 5000) {
            mainHandler.removeMessages(100)
            mainHandler.removeMessages(101)
            mTaskListener?.onTaskFailed(code, msg)
            start3()
        } else {
            mainHandler.removeMessages(100)
            mainHandler.removeMessages(101)
            mTaskListener?.onTaskFailed(code, msg)
            start3()
        }
    }

    override fun onRequestFailure(throwable: Throwable?) {
        Log.e(
            TAG,
            "BabyPredictTask::Error! fun->requestAIGCFailure, throwable = $throwable"
        )
        // handleNetworkError, called with base 100000, supplies both the code and the message
        // passed on.
        val error = handleNetworkError(100000, throwable)
        reportError(error.code, error.message)
    }

    /**
     * Handles the answer to the prediction request. Only code 200 with a non-null taskId moves the
     * task to stage 4 and starts the timers. A null taskId is reported as an error.
     */
    override fun onRequestSuccess(response: Response<AIGCBabyPredictResult>?) {
        val body = response?.body()
        if (body != null) {
            val json = body.d
            if (body.c == 200 && json != null && json.taskId != null) {
                pollStartTime = System.currentTimeMillis()
                requestId = json.taskId
                if (requestId != null) {
                    maxCount = 4
                    callback?.invoke(maxCount, this)
                    mTaskListener?.onTaskStarted(this)
                    // First run: ticks every 30000 / 90 / 5 = 66 ms (integer division) add 0.2
                    // each, so 450 ticks reach 90 in about 30 s. The first poll comes after 10000
                    // ms.
                    if (timeout == 0L) {
                        timeout = 30_000L
                        mainHandler.sendEmptyMessageDelayed(100, timeout / progressCap / 5)
                        mainHandler.sendEmptyMessageDelayed(101, timeout / 3)
                    } else {
                        // A repeated request on the same task only starts polling, with a 5000 ms
                        // or longer first delay; no progress ticks are started.
                        mainHandler.sendEmptyMessageDelayed(101, (timeout / 6).coerceAtLeast(3000L))
                    }
                }
            } else {
                val tmp = if (body.d == null)
                    "code=${body.c}, d=null, msg=${body.m}"
                else
                    "code=${body.c}, msg=${body.m}"
                Log.e(
                    TAG,
                    "BabyPredictTask::Error! fun->getAIGCResultSuccess, cause=$tmp"
                )
                reportError(320000 + body.c, tmp)
            }
        } else {
            val tmp = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(
                TAG,
                "BabyPredictTask::Error! fun->getAIGCResultSuccess, cause=$tmp"
            )
            reportError(5000, tmp)
        }
    }

    /**
     * Stores the arguments in the base-class fields that the rest of this class reads. cacheKey
     * and content go with every service call, jobId is the download folder, and resultUrl is part
     * of the saved file name.
     */
    fun setup(
        service: BabyPredictServer, templateId: String, autoDownload: Boolean,
        downloader: Downloader?, saveDir: String?,
        userid: String, signKey: String, userLevel: Int
    ) {
        this.mService = service
        this.taskId = templateId
        this.cacheKey = userid
        this.retryCount = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        // With a download to follow, the bar stops at 90, leaving room for the 50 + p * 0.5
        // download progress.
        progressCap = if (autoDownload) 90 else 95
        this.outputPath = saveDir
        this.signature = signKey
    }

    /**
     * Runs on the main handler. Message 100 moves the bar and message 101 polls. While deferred is
     * set, each is stored as a Runnable instead of being run.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            100 -> {
                if (deferred) {
                    deferredAdvance = Runnable { advanceProgress() }
                } else {
                    advanceProgress()
                }
            }

            101 -> {
                // The 15-minute limit is checked before the deferred check, so a stored poll
                // cannot delay the timeout. reset followed by reportError leaves the stage at 8.
                if (System.currentTimeMillis() - pollStartTime > pollTimeoutMillis) {
                    reset()
                    reportError(32900, "timeout")
                    return
                }
                if (deferred) {
                    deferredPoll = Runnable { pollResult() }
                } else {
                    pollResult()
                }
            }
        }
    }

    override val taskType: Int
        get() = 6

    /**
     * Validation comes first. A null status or effectParam, an empty image list, a negative
     * effectType, or a path that does not exist each end the task through reportError.
     */
    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        if (aiFaceRequestParam.gender == null || aiFaceRequestParam.skinColor == null) {
            reportError(31802, "invalid parameter")
            return
        }
        val imageMd5s = aiFaceRequestParam.images
        if (imageMd5s.isNullOrEmpty()) {
            reportError(31802, "invalid parameter")
            return
        }
        val imageList = CopyOnWriteArrayList<File>()
        effectType = aiFaceRequestParam.effectsType ?: -1
        effectParam = aiFaceRequestParam.skinColor!!
        status = aiFaceRequestParam.gender!!.toString()
        // effectType, effectParam and status are already assigned at this point. A task at any
        // stage above 0 keeps those new values but otherwise ignores the call.
        if (maxCount > 0) {
            return
        }
        // The download folder is needed only when a download will follow. A trailing separator is
        // removed because downloadSwapFace adds one.
        if (autoDownload) {
            if (outputPath == null || outputPath!!.isEmpty()) {
                reportError(31100, "invalid parameter")
                return
            }
            if (outputPath!!.endsWith(File.separator)) {
                outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
            }
        }
        if (effectType < 0) {
            reportError(31400, "invalid parameter")
            return
        }
        for (md5 in imageMd5s) {
            if (!File(md5).exists()) {
                reportError(31500, "invalid parameter")
                return
            }
        }
        // The inputs are copied into history before the coroutine starts. The coroutine indexes
        // history and imageList in parallel, so both must keep the same order.
        isRunning = false
        history.clear()
        history.addAll(imageMd5s)
        // The service must have this callback before uploadImages or requestBabyPredict is called,
        // because their answers arrive through it.
        mService.setCallback(this)
        imageList.clear()

        CoroutineScope(Dispatchers.IO).launch {
            for (i in history.indices) {
                imageList.add(File(history[i]))
            }
            // 压缩流程
            maxCount = 1
            callback?.invoke(maxCount, this@BabyPredictTask)
            mTaskListener?.onStart()
            // start3 may have run on another thread in the meantime. Stage 8 stops the coroutine
            // before any compression starts.
            if (maxCount == 8) {
                return@launch
            }
            for (i in imageList.indices) {
                if (!imageList[i].exists()) {
                    reportError(31600, "file does not exist!")
                    return@launch
                }
                // The compression cache is keyed by the MD5 of the original path string. An entry
                // is reused only if it is under 12 hours old, has a non-empty path, that file
                // still exists, and the original was not modified after it was made.
                val compressData = CacheUtils.getCache(
                    taskContext,
                    CacheUtils.getStringMd5(history[i]),
                    BaseModel.CacheCompressData::class.java
                )
                if (compressData != null) {
                    Logger.debug(
                        TAG,
                        " compress has cache:${compressData.path},md5:${
                            CacheUtils.getStringMd5(
                                history[i]
                            )
                        }"
                    )
                    if (File(compressData.path).exists()) {
                        Logger.debug(TAG, " compress file is exists：${compressData.path}")
                    } else {
                        Logger.debug(TAG, " compress file not found：${compressData.path}")
                    }
                } else {
                    Logger.debug(
                        TAG,
                        " compress no cache:,md5:${CacheUtils.getStringMd5(history[i])}"
                    )
                }

                if (compressData != null && System.currentTimeMillis() - compressData.t < 12 * 3600 * 1000L
                    && !TextUtils.isEmpty(compressData.path) && File(compressData.path).exists()
                    && File(history[i]).lastModified() <= compressData.t
                ) {
                    Logger.debug(TAG, "find compress image")
                    imageList[i] = File(compressData.path)
                    continue
                }
                // An entry that fails any of those checks is deleted before the image is
                // compressed again.
                compressData?.run {
                    Logger.debug(TAG, "expire,delete compress file")
                    CacheUtils.removeCache(
                        taskContext,
                        CacheUtils.getStringMd5(history[i])
                    )
                }
                val source = imageList[i]
                // Compresses to JPEG at the requested width, height and maxSize. The result
                // replaces the original at the same index, and its path is cached with the current
                // time.
                val result = Compressor.compress(taskContext, source) {
                    addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                    addFormat(Bitmap.CompressFormat.JPEG)
                    addSize(aiFaceRequestParam.fileSize)
                }
                imageList[i] = result
                CacheUtils.putCache(
                    taskContext,
                    CacheUtils.getStringMd5(history[i]),
                    BaseModel.CacheCompressData(
                        result.absolutePath,
                        CacheUtils.getStringMd5(history[i]),
                        System.currentTimeMillis()
                    )
                )
                Logger.debug(
                    TAG,
                    " compress add image path:${result.absolutePath},md5:${
                        CacheUtils.getStringMd5(
                            history[i]
                        )
                    }"
                )
            }
            // 开始上传
            if (maxCount == 8) {
                // start3 may have run during compression, so the coroutine checks again here
                // before uploading.
                return@launch
            }
            // The callback may return substitute paths, one per index. A non-empty path whose file
            // exists replaces the image at that position.
            val urlList = mTaskListener?.onCompressedPaths(imageList.map { it.absolutePath }.toMutableList())
            if (urlList != null) {
                for (i in urlList.indices) {
                    if (!TextUtils.isEmpty(urlList[i])) {
                        val file = File(urlList[i])
                        if (file.exists()) {
                            imageList[i] = file
                        }
                    }
                }
            }
            val fusionList = ArrayList<Pair<String, String>>()
            for (file in imageList) {
                // The fusion cache is keyed by the file-content MD5 plus "_fusion". A URL cached
                // less than 43200000 ms (12 hours) ago is reused. Otherwise the image is queued
                // for upload and its slot starts empty.
                val cacheKey = CacheUtils.getFileMd5(file) + "_fusion"
                val cache = CacheUtils.getCache(
                    taskContext, cacheKey, BaseModel.CacheData::class.java
                )
                if (cache == null || System.currentTimeMillis() - cache.t >= 43200000
                    || TextUtils.isEmpty(cache.url)
                ) {
                    if (cache != null) {
                        CacheUtils.removeCache(taskContext, cacheKey)
                    }
                    fusionList.add(Pair(cacheKey, file.absolutePath))
                    resultPairs.add(Pair(cacheKey, ""))
                } else {
                    resultPairs.add(Pair(cacheKey, cache.url))
                }
            }
            if (fusionList.size > 0) {
                val resultParts = ArrayList<MultipartBody.Part>()
                for (pair in fusionList) {
                    // A part that throws NullPointerException is skipped and its empty slot is
                    // dropped. The others are still uploaded.
                    try {
                        resultParts.add(
                            CacheUtils.createFilePart(
                                pair.second, "files", pair.first
                            )
                        )
                    } catch (ignore: NullPointerException) {
                        resultPairs.remove(Pair(pair.first, ""))
                    }
                }
                // If no part could be built, the task ends with 31700 instead of sending an empty
                // upload.
                if (resultParts.isEmpty()) {
                    Log.e(
                        TAG,
                        "BabyPredictTask::Error! fun->requestAIGC params error, finish"
                    )
                    reportError(31700, "internal error!")
                    return@launch
                }
                // Stage 2 means uploading. The result comes back through onUploadResponse.
                maxCount = 2
                callback?.invoke(maxCount, this@BabyPredictTask)
                mTaskListener?.onFilePaths(history, imageList.map { it.absolutePath }.toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                mService.uploadImages(taskContext, cacheKey, signature.orEmpty(), resultParts)
            } else {
                // Every image already has a fresh URL, so the upload step is skipped and the
                // prediction is requested directly.
                maxCount = 3
                callback?.invoke(maxCount, this@BabyPredictTask)
                mTaskListener?.onPathGroups(
                    history, null, resultPairs.map { it.second }.toMutableList()
                )
                val sign = signature.orEmpty()
                mService.requestBabyPredict(
                    taskContext,
                    cacheKey, sign, resultPairs.map { it.second }, effectType,
                    status, effectParam, retryCount
                )
            }
        }
    }

    /**
     * Runs on each message 100. It adds 0.2 and schedules the next tick until progress reaches
     * progressCap, using the same timeout / progressCap / 5 delay as the first tick.
     */
    private fun advanceProgress() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < progressCap) {
            mainHandler.sendEmptyMessageDelayed(100, timeout / progressCap / 5)
        }
    }

    /**
     * Sends one result request. It needs a non-empty requestId and cacheKey and a non-null
     * content. Otherwise no request is sent and no new poll is scheduled.
     */
    private fun pollResult() {
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(cacheKey)) {
            return
        }
        signature?.let {
            mService.requestBabyPredictResult(taskContext, cacheKey, requestId!!, it)
        }
    }

    /**
     * Saves the result image into the jobId folder and reports completion. Download progress runs
     * from 50 to 100 as p goes from 0 to 100.
     */
    private fun downloadSwapFace(url: String) {
        Log.d("BabyPredictTask", "BabyPredictTask::download swapface url=$url")
        // The name combines the current time in milliseconds, resultUrl and a fixed suffix, so
        // repeated downloads of the same template get different file names.
        val filePath = "${System.currentTimeMillis()}_$taskId" + "_babypredict.png"
        val path = "$outputPath" + File.separator + filePath
        maxCount = 5
        callback?.invoke(maxCount, this)
        // downloader must not be null here, because it is dereferenced with !!. It comes from
        // setup.
        downloader!!.download(url, path, object : DownloadListener {
            override fun onStart() {
                mTaskListener?.onDownloadStart(url)
            }

            override fun onProgress(p: Int) {
                currentProgress = maxOf(currentProgress, taskProgress + p * 0.5f)
                mTaskListener?.onProgressUpdate(currentProgress)
            }

            override fun onFinish(filePath: String?) {
                // A null path reports onDownloadComplete with null and then completes the task.
                if (filePath == null) {
                    mTaskListener?.onDownloadComplete(null)
                    mTaskListener?.onIdle()
                    start3()
                } else {
                    results.add(filePath)
                    Log.d(
                        "BabyPredictTask",
                        "BabyPredictTask::download save path=$filePath,effectType:$effectType"
                    )
                    mTaskListener?.onDownloadComplete(filePath)
                    // Stage 6 is set just before start3 moves the task to its final stage 8.
                    maxCount = 6
                    currentProgress = 100f
                    mTaskListener?.onProgressUpdate(currentProgress)
                    mTaskListener?.onIdle()
                    start3()
                }
            }

            // A failed download still completes the task, so the caller always gets onComplete,
            // but results gains no path.
            override fun onDownloadFailure(code: Int, msg: String?) {
                mTaskListener?.onDownloadComplete(null)
                mTaskListener?.onIdle()
                start3()
            }
        })
    }

    companion object {
        private const val TAG = "BabyPredictTask"
    }
}
