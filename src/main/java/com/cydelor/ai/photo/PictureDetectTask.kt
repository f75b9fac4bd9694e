/*
 * Runs one picture-detect job for a list of local images. It checks the paths, then compresses
 * each image, reusing a compressed copy cached by the MD5 of its path for up to 12 hours. It
 * reuses upload URLs cached by the MD5 of the file content and uploads the rest. It then asks the
 * service to create the task and polls it until it ends. submit does the preparation on an IO
 * coroutine and hands off to mService, whose replies come back through the AiPhotoCallback methods
 * here. The inherited maxCount holds the stage (1, 2, 3, 4, 7, 8) and each change is pushed to
 * callback, while polling and progress ticks run as mainHandler messages 101 and 100.
 */
package com.cydelor.ai.photo

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.base.BaseModel.CacheCompressData
import com.cydelor.ai.compressor.Compressor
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
 * submit registers this object as mService's listener and start3 clears it, so the callback
 * overrides below are how service results re-enter the task.
 */
class PictureDetectTask(mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {

    /**
     * Kept as a field because the IO coroutine and the callbacks need the context for cache
     * lookups, compression and service calls.
     */
    private val mContext = mContext
    /**
     * Cap for the timer-driven progress in updateProgress; init raises it from 90 to 95.
     */
    private var maxProgress = 90
    /**
     * Holds the progress reached when status 3 arrives, before progress is forced to 100.
     */
    private var progress7 = 0f
    /**
     * Five minutes (300,000 ms), counted from lastRequestTime; a due poll past this ends the task
     * with 32900.
     */
    private val timeoutMillis = 5 * 60 * 1000L
    /**
     * Assigned only in init, so init must run before submit, or the first access throws.
     */
    private lateinit var mService: AiPhotoServer


    private var startCount: Int = 0
    /**
     * Called with the new maxCount value and this task at every stage change.
     */
    var callback: ((count: Int, task: PictureDetectTask) -> Unit)? = null
    private val srcImagesPath = ArrayList<String>()

    /**
     * Base delay for polls and progress ticks; it is never reassigned here, so polls use the 3000
     * ms floor and progress ticks are sent with a delay of 0.
     */
    private var pollInterval: Long = 0L
    private var pollCount = 0
    /**
     * When true, a due poll or progress tick is parked in pendingPollTask or pendingProgressTask
     * instead of running; it is never set to true here, so both run at once.
     */
    private var busy = false
    /**
     * Set when the server accepts the task. While it is still 0, any poll message exceeds the
     * timeout at once, because now minus 0 is far above 300,000 ms.
     */
    private var lastRequestTime = 0L
    private var pendingPollTask: Runnable? = null
    private var pendingProgressTask: Runnable? = null

    /**
     * Set to null in submit's coroutine before the upload or creation branch.
     */
    var jobId3: String? = null
    /**
     * One entry per image, in tempFiles order: the upload cache key (content MD5 plus "_fusion")
     * and its remote URL. The URL is an empty placeholder until onUploadImageResponse fills it.
     */
    private val imagePairs = mutableListOf<Pair<String, String?>>()
    /**
     * Same shape as imagePairs, for masks; submit clears it and nothing here adds entries.
     */
    private val maskPairs = mutableListOf<Pair<String, String?>>()
    private var indexMap = hashMapOf<String, Int>()

    /**
     * Stores job settings in inherited fields. userid goes to cacheKey, sent as the user argument
     * and required by queryResult. signKey goes to signature, passed where the template id goes on
     * create and query. userLevel goes to retryCount, the last create argument. Must precede
     * submit.
     */
    fun init(templateid: String, service: AiPhotoServer, userid: String, signKey: String, userLevel: Int) {
        this.taskId = templateid
        this.mService = service
        this.cacheKey = userid
        this.retryCount = userLevel
        maxProgress = 95
        signature = signKey
    }

    /**
     * Fixed type code reported to the base class.
     */
    override val taskType: Int
        get() = 4

    /**
     * Validates input on the caller's thread, then runs compression, cache lookup and upload or
     * creation on an IO coroutine. Every failure goes through handleError, which ends the task via
     * start3.
     */
    override fun submit(para: AiFaceRequestParam) {
        // Any nonzero stage means this instance already started or ended, so a second submit is
        // ignored; after start3 (stage 8) it can't be reused.
        if (maxCount > 0) return

        // With autoDownload set, outputPath must be non-empty, and one trailing separator is stripped,
        // e.g. "abc/" becomes "abc".
        if (autoDownload) {
            if (outputPath == null || outputPath!!.isEmpty()) {
                handleError(31100, "invalid parameter")
                return
            }
            if (outputPath!!.endsWith(File.separator)) {
                outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
            }
        }

        val paths = para.images
        if (paths.isNullOrEmpty()) {
            handleError(31802, "invalid parameter")
            return
        }

        // The return inside this inline forEach exits submit itself, so the first missing path
        // reports 31500 once and nothing is queued.
        paths.forEach { path ->
            if (!File(path).exists()) {
                handleError(31500, "invalid parameter")
                return
            }
        }
        // srcImagesPath keeps the original paths in order; from here on tempFiles holds, at the same
        // index, the file actually sent.
        isRunning = false
        srcImagesPath.clear()
        srcImagesPath.addAll(paths)
        // Registered before the coroutine starts so upload and create replies reach this object.
        mService.setListener(this)
        tempFiles.clear()

        // A fresh scope with no stored Job, so start3 doesn't cancel this work; instead the
        // coroutine checks for stage 7 (reset) or 8 (start3) at two points and stops.
        CoroutineScope(Dispatchers.IO).launch {

            //计算源文件
            for (pos in 0..(srcImagesPath.size - 1)) {
                // tempFiles starts as the originals, index-aligned with srcImagesPath.
                tempFiles.add(File(srcImagesPath.get(pos)))
            }

            //压缩计算前
            maxCount = 1
            // Stage 1: listeners hear that preparation began before any compression.
            callback?.invoke(maxCount, this@PictureDetectTask)
            mTaskListener?.onStart()
            // Stage 7 or 8 means reset or start3 already ran, so the coroutine quits before
            // compressing.
            if (maxCount >= 7) return@launch

            // A start3 during this stage clears tempFiles, which ends the job here.
            try {
            //检查文件是否存在
            for (index in 0..tempFiles.size - 1) {
                // Checked again on the IO thread because the file may have gone since the
                // synchronous check.
                if (!FileUtils.exists(tempFiles.get(index))) {
                    handleError(31600, "file does not exist!")
                    return@launch
                }

                // 压缩图片替换
                var tmpCompressData =
                    CacheUtils.getCache(
                        mContext,
                        CacheUtils.getStringMd5(srcImagesPath[index]), CacheCompressData::class.java
                    )
                if (tmpCompressData != null) {
                    Logger.debug(
                        TAG,
                        " compress has cache:" + tmpCompressData!!.path + ",md5:" + CacheUtils.getStringMd5(srcImagesPath[index])
                    )
                    if (File(tmpCompressData.path).exists()) {
                        Logger.debug(TAG, " compress file is exists：" + tmpCompressData.path)
                    } else Logger.debug(TAG, " compress file not found：" + tmpCompressData.path)
                } else {
                    Logger.debug(
                        TAG,
                        " compress no cache:,md5:" + CacheUtils.getStringMd5(srcImagesPath[index])
                    )
                }
                // A compressed copy is reused only if its entry, keyed by the MD5 of the original
                // path string, is under 12 hours old (43,200,000 ms), its file still exists and the
                // original was not modified after the copy was made. Otherwise any stale entry is
                // removed and the image is compressed again, so new content at the same path gets
                // a fresh copy.
                if (tmpCompressData != null && System.currentTimeMillis() - tmpCompressData.t < 12 * 60 * 60 * 1000
                    && !tmpCompressData.path.isNullOrEmpty()
                    && File(tmpCompressData.path).exists()
                    && File(srcImagesPath[index]).lastModified() <= tmpCompressData.t
                ) {
                    Logger.debug(TAG, "find compress image")
                    tempFiles[index] = File(tmpCompressData.path)
                } else {
                    if (tmpCompressData != null) {
                        Logger.debug(TAG, "expire,delete compress file")
                        CacheUtils.removeCache(mContext, CacheUtils.getStringMd5(srcImagesPath[index]))
                    }
                    // Compresses to JPEG using the request's width, height and size limit; the
                    // result replaces the original at this index.
                    var dest = Compressor.compress(mContext, tempFiles.get(index)) {
                        addResolution(para.width, para.height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(para.fileSize)
                    }
                    tempFiles[index] = dest
                    // Records the new copy with the current time so a later submit within 12 hours
                    // can skip compression.
                    tmpCompressData = CacheCompressData(
                        dest.absolutePath,
                        CacheUtils.getStringMd5(srcImagesPath[index]),
                        System.currentTimeMillis()
                    )
                    CacheUtils.putCache(
                        mContext,
                        CacheUtils.getStringMd5(srcImagesPath[index]),
                        tmpCompressData
                    )
                    Logger.debug(
                        TAG,
                        " compress add image path:" + dest.absolutePath + ",md5:" + CacheUtils.getStringMd5(srcImagesPath[index])
                    )
                }
                //压缩end
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }
            // Second check, since reset or start3 may have run while compression was in progress.
            if (maxCount >= 7) return@launch

            // The listener may map each path to another local file. A non-empty result that exists
            // replaces the file at that index; the others keep the compressed copy.
            mTaskListener?.onCompressedPaths(tempFiles.map { it.absolutePath }.toMutableList())?.asSequence()
                ?.forEachIndexed { index, path ->
                    if (!path.isNullOrEmpty()) {
                        val file = File(path)
                        if (file.exists()) {
                            tempFiles[index] = file
                        }
                    }
                }

            //检查图片是否存在缓存
            val uploadPairs = mutableListOf<Pair<String, String>>()
            // The upload cache is keyed by the file's content MD5 plus "_fusion", so identical
            // bytes share one URL. A URL under 12 hours old is used directly; otherwise the file
            // goes into uploadPairs and its imagePairs slot gets an empty URL for the upload reply
            // to fill.
            tempFiles.forEach { file ->
                val url3_key = CacheUtils.getFileMd5(file) + "_fusion";
                // 尝试获取缓存数据
                var cacheData = CacheUtils.getCache(
                    mContext,
                    url3_key,
                    BaseModel.CacheData::class.java
                )
                // Example: an entry written 13 hours ago fails the age check, is removed, and the
                // file is uploaded again.
                if (cacheData != null && System.currentTimeMillis() - cacheData.t < 12 * 60 * 60 * 1000 && !cacheData.url.isNullOrEmpty()) {
                    // 有效缓存存在,获取缓存的URL
                    imagePairs.add(Pair(url3_key, cacheData.url))
                } else {
                    // 缓存无效或不存在,删除旧缓存,添加到直接上传列表
                    if (cacheData != null) {
                        CacheUtils.removeCache(mContext, url3_key)
                    }
                    var tmpPic = file.absolutePath
                    uploadPairs.add(Pair(url3_key, tmpPic))
                    imagePairs.add(Pair(url3_key, ""))
                }
            }

            // Reset before branching; no masks are collected in this flow, so maskPairs stays
            // empty for creation.
            jobId3 = null
            maskPairs.clear()

            // 有要直接上传的图片
            if (uploadPairs.isNotEmpty()) {
                // Each file becomes a multipart part named "files" carrying its cache key; a
                // NullPointerException from createPart ends the task with 31700.
                val parts = mutableListOf<MultipartBody.Part>()
                uploadPairs.forEach { (key, value) ->
                    try {

                        val part = CacheUtils.createFilePart(value, "files", key)
                        parts.add(part)
                    } catch (ex: NullPointerException) {
                        handleError(31700, "internal error!")
                        return@launch
                    }
                }

                // If no part could be built there is nothing to send, and the task ends with
                // 31700.
                if (parts.isEmpty()) {
                    Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGC params error, finish")
                    handleError(31700, "internal error!")
                    return@launch
                }

                // 上传图片
                maxCount = 2
                // Stage 2: upload. The reply arrives in onUploadImageResponse, which goes on to
                // create the task, so the coroutine ends here.
                callback?.invoke(maxCount, this@PictureDetectTask)
                mTaskListener?.onFilePaths(srcImagesPath, tempFiles.map(File::getAbsolutePath).toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                mService.uploadImages(mContext, cacheKey, signature.orEmpty(), parts)
                return@launch
            }

            // 直接 AIGC 任务执行
            maxCount = 3
            // Stage 3: every image already had a cached URL, so creation starts at once with the
            // URLs in imagePairs order. The reply arrives in onAigcSuccess, onAigcError or
            // onAigcFailure.
            callback?.invoke(maxCount, this@PictureDetectTask)
            mTaskListener?.onPathGroups(srcImagesPath, tempFiles.map(File::getAbsolutePath).toMutableList(), imagePairs.map { it.second.orEmpty() }.toMutableList())

            Logger.debug(TAG, "mask used to create task directly= " + maskPairs.map { it.second }.getOrNull(0))
            var tmpTemplateId = signature.orEmpty()
            // 创建 AI 任务
            mService.createPictureDetectTask(
                mContext,
                cacheKey,
                tmpTemplateId,
                imagePairs.map { it.second.orEmpty() },
                retryCount
            )
        }
    }

    /**
     * Reports 2000000 plus the code as "reason" in a local map. Code 5000 may be retried; every
     * other code cancels polls and progress, calls onError and tears the task down.
     */
    private fun handleError(code: Int, error: String?) {
        val reason = HashMap<String, String>()
        reason["reason"] = (2000000 + code).toString()
        reason["errorMsg"] = error + ""

        // Retry rule for 5000: while mMode is below 2 and enabled is true, the next poll is
        // scheduled in 1 s and mMode is incremented. onResultSuccess resets mMode to 0, so failures
        // one and two are retried (mMode 0→1→2) and the third ends the task.
        if (code == 5000) {
            if (mMode >= 2 || !isEnabled) {
                mainHandler.removeMessages(100)
                mainHandler.removeMessages(101)
                mTaskListener?.onTaskFailed(code, error)
                start3()
            } else {
                mainHandler.removeMessages(101)
                mainHandler.sendEmptyMessageDelayed(101, 1000)
                mMode++
            }
            return
        }

        // Same teardown as the final retry path: no further polls or ticks, then onError and
        // start3.
        mainHandler.removeMessages(100)
        mainHandler.removeMessages(101)
        mTaskListener?.onTaskFailed(code, error)
        start3()
    }

    /**
     * Does nothing; this task can't be resumed from an existing job id.
     */
    override fun startByJobId(jobId: String, progress: Float) {

    }

    /**
     * Turns the throwable into a code and message through the inherited handleNetworkError with
     * base 200000, then fails the task.
     */
    override fun onCreatePictureDetectTaskFailure(throwable: Throwable?) {
        Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGCFailure, throwable = $throwable")
        val desc = handleNetworkError(200000, throwable)
        handleError(desc.code, desc.message)
    }

    /**
     * Same as onAigcError but with base 100000.
     */
    override fun onUploadFailure(throwable: Throwable?) {
        Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGCFailure, throwable = $throwable")
        val desc = handleNetworkError(100000, throwable)
        handleError(desc.code, desc.message)
    }

    /**
     * Handles the create reply. Stage 4 or above means creation already succeeded or the task
     * ended (7 or 8), so late replies are dropped.
     */
    override fun onCreatePictureDetectTaskSuccess(response: Response<Image2VideoResponse>?) {
        if (maxCount >= 4) return // 已执行所有创建任务的过程，忽略 AI 任务创建结果

        if (response?.body() != null) {
            val body: Image2VideoResponse = response.body()!!
            // A 200 with a non-empty data string carries the request id. It starts the timeout
            // clock, sets enabled so poll failures can be retried, and moves to stage 4. The first
            // poll follows after max(pollInterval/6, 3000) ms, i.e. 3000 ms.
            if (body.c == 200 && body.d?.jobId != null && body.d.jobId != "") {
                lastRequestTime = System.currentTimeMillis()

                // 记录 requestId
                requestId = body.d.jobId
                if (requestId != null) {
                    isEnabled = true
                    maxCount = 4
                    callback?.invoke(maxCount, this@PictureDetectTask)
                    mTaskListener?.onTaskStarted(this)

                    // 延迟请求结果
                    mainHandler.sendEmptyMessageDelayed(
                        101,
                        Math.max(pollInterval / 6, 3000L)
                    )
                }
            } else {
                val cause: String =
                    if (body.d?.jobId != null && body.d.jobId != "") "code=" + body.c + ", jobId=" + body.d.jobId + ", msg=" + body.m else "code=" + body.c + ", d=null, msg=" + body.m
                Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGCSuccess, cause=$cause")
                // 其他错误码转换到内部的 22 开头错误码
                val code: Int = 220000 + body.c
                handleError(code, cause)
            }
        } else {
            // The response or its body is missing here. A null response gives 210000, and HTTP 502
            // with no body gives 210502.
            val code: Int
            val cause: String
            if (response == null) {
                code = 0
                cause = "response=null"
            } else if (response.body() == null) {
                code = response.code()
                cause = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                code = response.code()
                cause = "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "PictureDetectTask::Error! fun->requestAIGCSuccess, case=$cause")
            // 服务器原始错误码转换到内部的 21 开头错误码
            handleError(210000 + code, cause)
        }
    }

    /**
     * Any transport failure while polling counts as code 5000, which handleError may retry.
     */
    override fun onPictureDetectFailure(throwable: Throwable?) {
        var cause: String? = throwable?.message ?: "Unknown"
        Log.e(TAG, "PictureDetectTask::getAIGCResultFailure, cause=$cause")
        handleError(5000, cause)
    }

    /**
     * Handles a poll reply; data.status chooses the branch: 3 finishes, 4, 5 and 6 fail, and any
     * other value schedules the next poll.
     */
    override fun onPictureDetectResponse(response: Response<PictureDetectResponse>?) {

        if (response?.body() is PictureDetectResponse) {
            val body = response.body() as PictureDetectResponse
            val info = body.d
            if (body.c == 200 && info != null) {
                // A well-formed reply resets the counter handleError uses to retry code 5000.
                mMode = 0
                val result: String =
                    "c=${body.c}, status=${info.status}, msg=${body.m}"
                when (info.status) {
                    3 -> {
                        // Stops progress ticks, then saves the progress reached before jumping to
                        // 100.
                        mainHandler.removeMessages(100)

                        // 记录任务结束时的进度
                        progress7 = currentProgress

                        currentProgress = 100f
                        mTaskListener?.onProgressUpdate(currentProgress)
                        // onFinish gets the request id; start3 then tears down, so no further
                        // polls run.
                        requestId?.let { mTaskListener?.onKeyValue("requestId", it) }
                        start3()

                    }

                    4 -> {
                        val cause = result
                        Log.e(TAG, "PictureDetectTask::Error! fun->getAIGCResultSuccess, cause=$cause")
                        // All queued polls and ticks are cleared before the error path.
                        mainHandler.removeCallbacksAndMessages(null)

                        // 请求成功但任务处理失败，使用 32 开头错误码
                        handleError(
                            323000,
                            info.reason
                        )
                    }

                    // Reports -8 first, then 323100 with the server's reason. start3 runs from the
                    // first call and returns early on the second because the stage is already 8.
                    5, 6 -> {
                        val cause = result
                        Log.e(TAG, "PictureDetectTask::Error! fun->getAIGCResultSuccess, cause=$cause")
                        mainHandler.removeCallbacksAndMessages(null)

                        // 请求成功但任务处理失败，使用可识别的本地错误码
                        handleError(-8, cause)

                        // 请求成功但任务处理失败，使用 32 开头错误码
                        handleError(
                            323100,
                            info.reason
                        )
                    }

                    else -> {
                        // Still running: any queued poll is replaced by one after
                        // max(pollInterval/6, 3000) ms, and the timeout in onMessage bounds how
                        // long this repeats.
                        Log.d(TAG, "PictureDetectTask::getAIGCResultSuccess, result = $result")
                        mainHandler.removeMessages(101)
                        mainHandler.sendEmptyMessageDelayed(
                            101,
                            Math.max(pollInterval / 6, 3000L)
                        )
                    }
                }
            } else {
                // Example: body code 401 becomes 320401.
                val cause: String = if (info == null) {
                    "code=${body.c}, d=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                Log.e(TAG, "PictureDetectTask::Error! fun->getAIGCResultSuccess, cause=$cause")
                // 其他错误码转换到内部的 32 开头错误码
                handleError(320000 + body.c, cause)
            }
        } else {
            val cause: String
            if (response == null) {
                cause = "response=null"
            } else if (response.body() == null) {
                cause = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                cause = "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "PictureDetectTask::Error! fun->getAIGCResultSuccess, cause=$cause")
            // A missing response or body counts as a poll failure (5000), so it is retried like a
            // network error.
            handleError(5000, cause)
        }
    }

    override fun onCancelCustomModelFailure(throwable: Throwable?) {}
    /**
     * Drops all queued polls and ticks and moves to stage 7 unless already at 7 or 8, so listeners
     * never see the stage go backwards.
     */
    override fun reset() {
        // 取消所有待处理的消息
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            callback?.invoke(maxCount, this)
        }
    }

    /**
     * Final teardown: cancels messages, detaches from the service and state listener, sets stage 8
     * and clears per-run lists and counters. The stage-8 guard makes repeat calls no-ops, as error
     * paths can call it more than once.
     */
    override fun start3() {
        if (maxCount == 8) return
        mainHandler.removeCallbacksAndMessages(null)
        pendingPollTask = null
        pendingProgressTask = null
        mService.setListener(null)
        assignStateListener(null)
        maxCount = 8
        callback?.invoke(maxCount, this)

        imagePairs.clear()
        maskPairs.clear()
        tempFiles.clear()
        lastRequestTime = 0
        pollCount = 0
        startCount = 0
    }

    /**
     * Message 100 advances progress and 101 polls; while busy, either is parked as a Runnable
     * instead.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            100 -> {
                if (busy) {
                    pendingProgressTask = Runnable { this.updateProgress() }
                } else {
                    updateProgress()
                }
                return
            }

            101 -> {
                // Example: a poll due 301 s after lastRequestTime exceeds 300,000 ms, so reset
                // moves to stage 7 and the task ends with 32900.
                if (System.currentTimeMillis() - lastRequestTime > timeoutMillis) {
                    reset()
                    handleError(32900, "timeout")
                    return
                }

                if (busy) {
                    pendingPollTask = Runnable { this.queryResult() }
                } else {
                    queryResult()
                }
            }
        }
    }

    private fun queryResult() {
        // Needs the request id from onAigcSuccess and the user id from init. If either is empty
        // nothing is sent, and no later poll is scheduled, because only replies and handleError
        // schedule the next poll.
        if (TextUtils.isEmpty(requestId)) return
        if (TextUtils.isEmpty(cacheKey)) return

        var tmpTemplateId = signature.orEmpty()
        mService.queryPictureDetectTask(mContext, cacheKey, requestId!!, tmpTemplateId.orEmpty())
    }

    /**
     * Adds 0.2 per tick and reschedules while below maxProgress; from 0 with a cap of 95 that is
     * 475 ticks. The delay is pollInterval / maxProgress / 5 in Long division, which is 0 when
     * pollInterval is 0.
     */
    private fun updateProgress() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)

        if (currentProgress < maxProgress) {
            mainHandler.sendEmptyMessageDelayed(
                100,
                pollInterval / maxProgress / 5
            )
        }
    }

    //**************************************覆盖*******************************************//
    override fun onFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?) {
    }

    /**
     * This and the other empty callbacks below serve other kinds of task on AiPhotoCallback and do
     * nothing here.
     */
    override fun onFaceKeyResultResponse(response: Response<FaceKeyResultBean>?) {
    }

    override fun onFaceKeyTaskFailure(e: Throwable?) {
    }

    override fun onCreateAiPhotoTaskSuccess(response: Response<Image2VideoResponse>?) {

    }

    override fun onAiPhotoResultResponse(response: Response<Image2VideoResponse>?) {

    }


    override fun onCreateAiPhotoModelSuccess(response: Response<CreateModelResult>?) {
    }

    override fun onQueryAiPhotoModelsSuccess(response: Response<CreateModelResultList>?) {
    }

    override fun onCreateAiPhotoModelFailure(e: Throwable?) {
    }

    override fun onCreateCustomModelSuccess(response: Response<CustomModelResponse>?) {
    }

    override fun onCustomModelsResponse(response: Response<CustomModelResponse>?) {
    }

    override fun onGetFaceInfoSuccess(response: Response<PictureDetectResponse>?) {
    }

    override fun onCancelCustomModelSuccess(response: Response<CancelResponse>?) {
    }

    override fun onCreateCustomModelFailure(e: Throwable?) {
    }

    override fun onCustomModelsFailure(e: Throwable?) {
    }

    override fun onFaceKeyResultFailure(e: Throwable?) {
    }

    override fun onQueryAiPhotoModelsFailure(e: Throwable?) {
    }

    override fun onAiPhotoResultFailure(e: Throwable?) {
    }

    override fun onGetFaceInfoFailure(e: Throwable?) {
    }

    /**
     * Fills empty URL slots in order. Each returned URL goes to the first imagePairs entry whose
     * URL is empty and is cached under that key with the current time. If no image slot is empty,
     * it goes to the first empty maskPairs slot. So the n-th returned URL pairs with the n-th
     * empty slot, in the order submit built the parts.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {

        if (response?.body() != null) {
            var data = response.body()
            val imageUrls = data!!.d
            if (data.c == 200 && imageUrls != null && !imageUrls.isEmpty()) {
                // 记录上传完成的图片请求路径
                imageUrls.forEach { imageUrl ->
                    var isImgae = false
                    for (i in 0..imagePairs.size - 1) {
                        if (TextUtils.isEmpty(imagePairs.get(i).second)) {
                            val u3Key: String = imagePairs.get(i).first
                            imagePairs.set(i, Pair(u3Key, imageUrl))
                            CacheUtils.putCache(
                                mContext,
                                u3Key,
                                BaseModel.CacheData(imageUrl, u3Key, System.currentTimeMillis())
                            )
                            isImgae = true
                            break
                        }
                    }
                    if (!isImgae) {
                        for (i in 0..maskPairs.size - 1) {
                            if (TextUtils.isEmpty(maskPairs.get(i).second)) {
                                val u2Key: String = maskPairs.get(i).first
                                maskPairs.set(i, Pair(u2Key, imageUrl))
                                Logger.debug(
                                    TAG,
                                    "Cache mask, md5= $u2Key , url=$imageUrl"
                                )
                                CacheUtils.putCache(
                                    mContext,
                                    u2Key,
                                    BaseModel.CacheData(imageUrl, u2Key, System.currentTimeMillis())
                                )
                                break
                            }
                        }
                    }
                }
                // Stage 3 again, as in submit's cached branch, then creation starts from this
                // callback.
                maxCount = 3
                callback?.invoke(maxCount, this)
                mTaskListener?.onPathGroups(srcImagesPath, tempFiles.map(File::getAbsolutePath).toMutableList(), imagePairs.map { it.second.orEmpty() }.toMutableList())
                val maskUrl: String? = maskPairs.map { it.second }.getOrNull(0).also {
                    Logger.debug(TAG, "mask used to create task upload done = $it")
                }
                // A mask URL, when there is one, is put into the inherited headers map under
                // "maskUrl".
                if (!TextUtils.isEmpty(maskUrl))
                    headers["maskUrl"] = maskUrl!!

                // 上传图片完成，立即创建 AIGC 任务
                var tmpTemplateId = signature.orEmpty()

                mService.createPictureDetectTask(
                    mContext,
                    cacheKey,
                    tmpTemplateId,
                    imagePairs.map { it.second.orEmpty() },
                    retryCount
                )
            } else {
                // 上传图片接口返回失败，使用 12 开头错误码
                val reason: String =
                    if (data.d == null) "code=${data.c}, body.d(url)=null, msg=${data.m}" else "code=${data.c}, msg=${data.m}"
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", reason)
                Log.e(TAG, "PictureDetectTask::Error! fun->uploadFaceImageSuccess, cause= $reason")
                // Example: body code 400 gives 120400.
                handleError(120000 + data.c, reason)
            }
        } else {
            val code: Int
            val reason: String
            if (response == null) {
                code = 0
                reason = "response=null"
            } else if (response.body() == null) {
                code = response.code()
                reason = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                code = response.code()
                reason = "code=${response.code()}, msg=${response.message()}"
            }
            // A null response gives 110000; HTTP 503 with no body gives 110503.
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", reason)
            Log.e(TAG, "PictureDetectTask::Error! fun->uploadFaceImageSuccess, case=$reason")
            // 上传图片接口失败，使用 11 开头错误码
            handleError(110000 + code, reason)
        }
    }

    override fun onCreateAiPhotoTaskFailure(throwable: Throwable?) {
    }

    companion object {
        private const val TAG = "PictureDetectTask"
    }
}
