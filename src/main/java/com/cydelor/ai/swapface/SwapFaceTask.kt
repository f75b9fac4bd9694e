/*
 * Runs one face-swap job from local photos to result images, driven by submit and then by the
 * SwapFaceCallback methods that mService calls back into. start must run first to hand over the
 * service and settings, since mService is lateinit. submit checks the inputs and then, on an IO
 * coroutine, compresses the photos, reuses cached compressions and upload urls, and uploads only
 * what is missing. The returned urls feed requestSwapFace, whose result is either reported at once
 * or downloaded file by file. Each stage writes maxCount and passes it to callback, and finish
 * clears shared state once and sets maxCount to 8.
 */
package com.cydelor.ai.swapface

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The callback methods may be called from the IO coroutine, from mService or from download
 * listeners, so resultCallback and callback are invoked from whatever thread the event comes in
 * on.
 */
class SwapFaceTask(private val mContext: Context) : BaseFaceTask(mContext), SwapFaceCallback {

    private lateinit var mService: SwapFaceServer
    /**
     * start sets this to 90 with auto download and 95 without, and refreshProgress stops re-arming
     * its tick at this value.
     */
    private var progressCap: Int = 90
    /**
     * Set to the number of swap outputs. Downloads count as done only when completedCount reaches
     * it.
     */
    var totalCount: Int = 0
        private set
    /**
     * Counts downloads that finished, whether they succeeded or failed. It is the numerator in the
     * download progress formula and the trigger for completion.
     */
    var completedCount: Int = 0
    /**
     * Base progress set to 50 when swap results arrive. Download progress is added on top of it.
     */
    private var progress9: Float = 0f
    private var durationMillis: Long = 0L
    private val timeoutMillis = 5 * 60 * 1000L
    private var startTimeMillis: Long = 0L
    /**
     * One (upload cache key, url) pair for each compressed image, in compressedFiles order. An
     * empty url marks a slot still waiting for its upload response.
     */
    private val uploadResults = arrayListOf<Pair<String, String>>()
    /** The source photos of the job, as submitted (UploaderTask keeps its own the same way). */
    private val history = mutableListOf<String>()
    var callback: ((maxcount: Int, task: SwapFaceTask) -> Unit)? = null
    private var aigcJob: Job? = null
    private var uploadJob: Job? = null
    private var paused = false
    private var pendingRunnable: Runnable? = null
    private var pendingProgressTask: Runnable? = null

    override val taskType: Int
        get() = 6

    /**
     * Message 100 is the progress tick. While paused, the tick is stored in pendingProgressTask
     * instead of run, so the chain of delayed ticks stops until something runs the stored task.
     */
    override fun onMessage(msg: Message) {
        if (msg.what == 100) {
            if (paused) {
                pendingProgressTask = Runnable { refreshProgress() }
            } else {
                refreshProgress()
            }
        }
    }

    /**
     * Each tick adds 0.2, so five ticks make one progress point. The delay durationMillis /
     * progressCap / 5 spreads durationMillis over progressCap points. Once progress reaches
     * progressCap, no further tick is queued.
     */
    private fun refreshProgress() {
        currentProgress += 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < progressCap) {
            mainHandler.sendEmptyMessageDelayed(
                100,
                durationMillis / progressCap / 5
            )
        }
    }

    /**
     * Saves one output under the outputPath directory as index_time_templateId_swapface.png, so outputs
     * from the same template get different names. submit has already removed a trailing separator
     * from jobId, which keeps the joined path free of a double separator.
     */
    private fun downloadUrl(swapFaceUrl: SwapFaceUrl, index: Int) {
        Log.d("SwapFaceTask", "SwapFaceTask::download swapface url=${swapFaceUrl.url}")
        val suffix = "${index}_${System.currentTimeMillis()}_${swapFaceUrl.templateId}"
        val fileName = "${suffix}_swapface.png"
        val path = outputPath + File.separator + fileName
        maxCount = 5
        callback?.invoke(maxCount, this)
        downloader!!.download(swapFaceUrl.url, path, object : DownloadListener {
            // A failed download still counts toward completedCount, so the job completes and
            // finishes after the last item whatever its outcome.
            override fun onDownloadFailure(exception: Int, errMsg: String?) {
                completedCount += 1
                resultListener?.onMaskFailed(swapFaceUrl)
                if (completedCount == totalCount) {
                    mTaskListener?.onIdle()
                    finish()
                }
            }

            override fun onFinish(filePath: String?) {
                if (filePath == null) {
                    completedCount += 1
                    resultListener?.onMaskFailed(swapFaceUrl)
                    if (completedCount == totalCount) {
                        mTaskListener?.onIdle()
                        finish()
                    }
                    return
                }
                // results keeps the saved paths in the order the downloads finish, which may
                // differ from the output order.
                results.add(filePath)
                Log.d(
                    "SwapFaceTask",
                    "SwapFaceTask::download save path=$filePath,label:${swapFaceUrl.templateId}"
                )
                completedCount += 1
                resultListener?.onMaskAdded(filePath, swapFaceUrl)
                // Only the final download, success or failure, triggers onComplete and finish.
                // Here progress is forced to 100 and maxCount to 6 before finishing.
                if (completedCount == totalCount) {
                    maxCount = 6
                    currentProgress = 100f
                    mTaskListener?.onProgressUpdate(currentProgress)
                    mTaskListener?.onIdle()
                    finish()
                }
            }

            // Each finished download is worth 50 / totalCount points above progress9. With
            // progress9 = 50, totalCount = 2, completedCount = 1 and progress = 40, this gives 50
            // + 25 * (1 + 40 / 100) = 85.
            override fun onProgress(progress: Int) {
                this@SwapFaceTask.currentProgress = progress9 + 50f / totalCount * (completedCount + progress / 100f)
                mTaskListener?.onProgressUpdate(this@SwapFaceTask.currentProgress)
            }

            override fun onStart() {
                mTaskListener?.onDownloadStart(swapFaceUrl.url)
            }
        })
    }

    /**
     * Handles the swap-result response. HTTP-level problems map to 5000, a non-200 body code c
     * maps to c + 320000, and a 200 body with no urls maps to 323000. Only a 200 body with a
     * non-empty url list moves on to output handling.
     */
    override fun getAigcResultSuccess(response: Response<AIGCSwapFaceResult>?) {
        if (response?.body() != null) {
            val body = response.body()!!
            if (body.c == 200 && body.d != null) {
                val msg = "c=200, msg=${body.m}"
                val urlList = body.d?.urlList
                if (urlList != null && urlList.isNotEmpty()) {
                    // Stops the progress ticks and fixes progress9 at 50, so download progress
                    // continues from that point.
                    mainHandler.removeMessages(100)
                    progress9 = 50f
                    val outputs = ArrayList<SwapFaceUrl>()
                    urlList.forEachIndexed { index, it ->
                        val label = urls?.get(index) ?: ""
                        outputs.add(SwapFaceUrl(it, label))
                    }
                    totalCount = outputs.size
                    Log.d("SwapFaceTask", "SwapFaceTask::getAIGCResultSuccess output = $outputs")
                    mTaskListener?.onResultUrlChanged(outputs[0].url)
                    // autoDownload is set by start. When it is set, every
                    // output is downloaded and its url is also added to failedItems. Otherwise the
                    // task completes as soon as the urls are reported.
                    if (autoDownload) {
                        outputs.forEachIndexed { index, url ->
                            downloadUrl(url, index)
                            failedItems.add(url.url)
                        }
                    } else {
                        //直接完成
                        currentProgress = 100f
                        mTaskListener?.onProgressUpdate(currentProgress)
                        mTaskListener?.onIdle()
                        finish()
                    }
                } else {
                    Log.e(
                        "SwapFaceTask",
                        "SwapFaceTask::Error! fun->getAIGCResultSuccess, cause=$msg"
                    )
                    mainHandler.removeCallbacksAndMessages(null)
                    handleFailure(323000, msg)
                }
            } else {
                val msg = if (body.d == null) {
                    "code=${body.c}, d=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                Log.e(
                    "SwapFaceTask",
                    "SwapFaceTask::Error! fun->getAIGCResultSuccess, cause=$msg"
                )
                // A body code of 500, for example, is reported as 320500.
                handleFailure(body.c + 320000, msg)
            }
        } else {
            val msg = when {
                response == null -> "response=null"
                response.body() == null -> "body=null, code=${response.code()}, msg=${response.message()}"
                else -> "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(
                "SwapFaceTask",
                "SwapFaceTask::Error! fun->getAIGCResultSuccess, cause=$msg"
            )
            handleFailure(5000, msg)
        }
    }

    /**
     * Network or parse failures while fetching the result carry no server code, so they always
     * report 5000 with the throwable's message, or "Unknown" if it has none.
     */
    override fun getAigcResultFailure(throwable: Throwable?) {
        val msg = if (throwable?.message != null) throwable.message!! else "Unknown"
        Log.e("SwapFaceTask", "SwapFaceTask::getAIGCResultFailure, cause=$msg")
        handleFailure(5000, msg)
    }

    /**
     * Fills the empty slots in uploadResults with the returned urls. The server's urls must come
     * back in the same order the parts were sent, because each url goes into the first slot that
     * is still empty. Each filled url is also cached under the slot's key, so a later submit with
     * the same file can skip its upload.
     */
    override fun uploadFaceImageSuccess(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        var errorCode = 0
        if (body != null) {
            if (body.c == 200 && !body.d.isNullOrEmpty()) {
                body.d.forEach { url ->
                    val index = uploadResults.indexOfFirst { TextUtils.isEmpty(it.second) }
                    if (index >= 0) {
                        val fileCacheKey = uploadResults[index].first
                        uploadResults[index] = Pair(fileCacheKey, url)
                        CacheUtils.putCache(
                            mContext, fileCacheKey,
                            BaseModel.CacheData(url, fileCacheKey, System.currentTimeMillis())
                        )
                    }
                }
                maxCount = 3
                callback?.invoke(maxCount, this)
                // history holds the original source paths. The url list passed with it has the
                // same order, with cached and freshly uploaded urls mixed together.
                mTaskListener?.onPathGroups(history, null, uploadResults.map { it.second }.toMutableList())
                val templateIds = urls
                if (templateIds != null) {
                    // With urls null, no swap request is made and the task stays at maxCount 3.
                    aigcJob = mService.requestSwapFace(
                        mContext,
                        cacheKey,
                        signature.orEmpty(),
                        uploadResults.map { it.second },
                        templateIds,
                        retryCount
                    )
                }
            } else {
                val msg = if (body.d == null) {
                    "code=${body.c}, body.d(url)=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", msg)
                Log.e("SwapFaceTask", "SwapFaceTask::Error! fun->uploadFaceImageSuccess, cause= $msg")
                // A non-200 upload body with c = 400, for example, is reported as 120400.
                handleFailure(body.c + 120000, msg)
            }
        } else {
            val msg = when {
                response == null -> "response=null"
                response.body() == null -> {
                    errorCode = response.code()
                    "body=null, code=${response.code()}, msg=${response.message()}"
                }
                else -> {
                    errorCode = response.code()
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", msg)
            Log.e("SwapFaceTask", "SwapFaceTask::Error! fun->uploadFaceImageSuccess, case=$msg")
            // errorCode stays 0 when the response itself is null, giving 110000. An empty body
            // with HTTP 502 gives 110502.
            handleFailure(errorCode + 110000, msg)
        }
    }

    /**
     * The code and message come from handleNetworkError with base 100000.
     */
    override fun requestAigcFailure(throwable: Throwable?) {
        Log.e("SwapFaceTask", "SwapFaceTask::Error! fun->requestAIGCFailure, throwable = $throwable")
        val err = handleNetworkError(100000, throwable)
        handleFailure(err.code, err.message)
    }

    override fun startByJobId(jobId: String, progress: Float) {
    }

    /**
     * Both branches stop the progress ticks (100 and 101), report the error and finish, so any
     * failure ends the task and later callbacks go nowhere.
     */
    private fun handleFailure(code: Int, message: String) {
        if (code == 5000) {
            mainHandler.removeMessages(100)
            mainHandler.removeMessages(101)
            mTaskListener?.onTaskFailed(code, message)
            finish()
        } else {
            mainHandler.removeMessages(100)
            mainHandler.removeMessages(101)
            mTaskListener?.onTaskFailed(code, message)
            finish()
        }
    }

    /**
     * maxCount 8 marks a finished task, which makes repeated calls return at once. Because
     * resultCallback and the service callback are cleared here, events that arrive after finishing
     * are dropped.
     */
    override fun start3() = finish()

    fun finish() {
        if (maxCount == 8) {
            return
        }
        mainHandler.removeCallbacksAndMessages(null)
        pendingRunnable = null
        pendingProgressTask = null
        mService.setCallback(null)
        mTaskListener = null
        // maxCount is not reset to 0, so submit's guard stops a finished task from being submitted
        // again.
        maxCount = 8
        callback?.invoke(maxCount, this)
        uploadResults.clear()
        startTimeMillis = 0
        completedCount = 0
        totalCount = 0
    }

    /**
     * Copies the arguments into base-class fields under other names: templateIds to urls, userid
     * to cacheKey, userLevel to retryCount, saveDir to outputPath and signKey to signature. This must happen before submit, which reads all of them and uses
     * mService.
     */
    fun start(
        service: SwapFaceServer,
        templateIds: List<String>?,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int
    ) {
        this.mService = service
        this.urls = templateIds
        this.cacheKey = userid
        this.retryCount = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        this.progressCap = if (autoDownload) 90 else 95
        this.outputPath = saveDir
        this.signature = signKey
    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // Only a task still at maxCount 0 can start. Once started, reset, or finished, calls are
        // ignored.
        if (maxCount > 0) {
            return
        }
        // A save directory is only required when outputs will be downloaded.
        if (autoDownload && (outputPath.isNullOrEmpty())) {
            handleFailure(
                31100,
                "invalid parameter"
            )
            return
        }
        // For example, "out/" becomes "out", so downloadUrl can add its own separator.
        if (autoDownload && outputPath!!.endsWith(File.separator)) {
            outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
        }
        val aiFaceRequestParam2 = aiFaceRequestParam
        aiFaceRequestParam2.let { aiFaceRequestParam ->
            val swapFaceUrls = aiFaceRequestParam.modelIds
            if (swapFaceUrls.isNullOrEmpty()) {
                handleFailure(
                    31400,
                    "invalid parameter"
                )
                return
            }
            if (aiFaceRequestParam.images.isNullOrEmpty()) {
                handleFailure(
                    31802,
                    "invalid parameter"
                )
                return
            }
            // The first missing source file fails the whole request with 31500 before any work
            // starts.
            aiFaceRequestParam.images?.forEach {
                if (!File(it).exists()) {
                    handleFailure(
                        31500,
                        "invalid parameter"
                    )
                    return
                }
            }
            // The templates from the request replace any urls set by start and are what
            // requestSwapFace receives.
            urls = swapFaceUrls
            isRunning = false
            history.clear()
            history.addAll(aiFaceRequestParam.images!!)
            mService.setCallback(this)
            val compressedFiles = CopyOnWriteArrayList<File>()
            compressedFiles.clear()
            // Everything below runs on Dispatchers.IO in a scope that is not tied to the task.
            // Only the Jobs returned by mService are kept for reset to cancel.
            CoroutineScope(Dispatchers.IO).launch {
                history.indices.forEach { index ->
                    val file = File(history[index])
                    compressedFiles.add(file)
                }
                maxCount = 1
                callback?.invoke(maxCount, this@SwapFaceTask)
                mTaskListener?.onStart()

                // finish may have run while onStart was being delivered. Stopping on maxCount 8
                // keeps a finished task from doing further work.
                if (maxCount == 8) return@launch

                compressedFiles.indices.forEach {
                    val compressed = compressedFiles[it]
                    if (!FileUtils.exists(compressed)) {
                        handleFailure(
                            31600,
                            "file does not exist!"
                        )
                        return@launch
                    }
                    // The compression cache is keyed by the md5 of the original path, so an entry
                    // is not reused once the file at that path is modified after it was made.
                    val compressKey = CacheUtils.md5(history[it])
                    val compressData = CacheUtils.getCache(
                        mContext, compressKey, BaseModel.CacheCompressData::class.java
                    )
                    if (compressData != null) {
                        Logger.debug(
                            "SwapFaceTask", " compress has cache:" + compressData.path
                                + ",md5:" + compressKey
                        )
                        val path = compressData.path
                        val file = File(path)
                        if (file.exists()) {
                            Logger.debug(
                                "SwapFaceTask", " compress file is exists：" + compressData.path)
                        } else {
                            Logger.debug(
                                "SwapFaceTask",
                                " compress file not found：" + compressData.path
                            )
                        }
                    } else {
                        Logger.debug(
                            "SwapFaceTask", " compress no cache:" +
                                    ",md5:" + compressKey
                        )
                    }
                    // A cached compression is reused only if it is younger than 43200000 ms (12
                    // hours), its file still exists and the original is not newer. Otherwise the
                    // stale entry is removed and the image is compressed again.
                    if (compressData != null
                        && System.currentTimeMillis() - compressData.t < 43200000L
                        && (!TextUtils.isEmpty(compressData.path))
                        && (File(compressData.path).exists())
                        && File(history[it]).lastModified() <= compressData.t
                    ) {
                        Logger.debug("SwapFaceTask", "find compress image")
                        val newFile = File(compressData.path)
                        compressedFiles[it] = newFile
                        return@forEach
                    }
                    if (null != compressData) {
                        Logger.debug("SwapFaceTask", "expire,delete compress file")
                        CacheUtils.removeCache(mContext, compressKey)
                    }
                    // The request's width, height and maxSize bound the JPEG output. The new file
                    // and the time of compression are cached for the next submit.
                    val newFile = Compressor.compress(mContext, compressed) {
                        addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(aiFaceRequestParam.fileSize)
                    }
                    compressedFiles[it] = newFile
                    CacheUtils.putCache(
                        mContext,
                        compressKey,
                        BaseModel.CacheCompressData(
                            newFile.absolutePath,
                            compressKey,
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(
                        "SwapFaceTask",
                        " compress add image path:" + newFile.absolutePath + ",md5:" + compressKey
                    )
                }
                // Compressing can take a while, so the finish check runs again before any upload
                // is prepared.
                if (maxCount == 8) return@launch

                // resultCallback may return a replacement path per index. A non-empty path that
                // exists replaces the compressed file at that position.
                var checkCacheList = mTaskListener?.onCompressedPaths(compressedFiles.map { file ->
                    file.absolutePath
                }.toMutableList())
                checkCacheList?.forEachIndexed { index, path ->
                    if (!TextUtils.isEmpty(path)) {
                        val file = File(path)
                        if (file.exists()) {
                            compressedFiles[index] = file
                        }
                    }
                }

                // images without a valid cached upload url, paired as (cache key, local path)
                val waitingUploadImages = ArrayList<Pair<String, String>>()
                for (it in compressedFiles) {
                    // The upload-url cache uses the file's cache key plus "_fusion". As with
                    // compression, an entry is valid for 12 hours and only with a non-empty url.
                    val fileCacheKey = CacheUtils.getFileMd5(it) + "_fusion"
                    val itemCacheKey =
                        CacheUtils.getCache(mContext, fileCacheKey, BaseModel.CacheData::class.java)
                    if (itemCacheKey != null
                        && System.currentTimeMillis() - itemCacheKey.t < 43200000L
                        && !TextUtils.isEmpty(itemCacheKey.url)
                    ) {
                        uploadResults.add(Pair(fileCacheKey, itemCacheKey.url))
                    } else {
                        if (itemCacheKey != null) {
                            CacheUtils.removeCache(mContext, fileCacheKey)
                        }
                        waitingUploadImages.add(Pair(fileCacheKey, it.absolutePath))
                        // The empty url reserves this image's place, so uploadFaceImageSuccess can
                        // put the returned url back at the right index.
                        uploadResults.add(Pair(fileCacheKey, ""))
                    }
                }
                if (waitingUploadImages.isNotEmpty()) {
                    val params = ArrayList<MultipartBody.Part>()
                    waitingUploadImages.forEach {
                        // A part whose creation throws NullPointerException is left out of the
                        // upload. Any part that is built still goes up.
                        try {
                            val multiPartFile = CacheUtils.createFilePart(it.second, "files", it.first)
                            params.add(multiPartFile)
                        } catch (ignored: NullPointerException) {
                            uploadResults.remove(Pair(it.first, ""))
                        }
                    }
                    // If no part could be built, nothing can be uploaded, and the task fails with
                    // 31700.
                    if (params.isEmpty()) {
                        Log.e(
                            "SwapFaceTask",
                            "SwapFaceTask::Error! fun->requestAIGC params error, finish"
                        )
                        handleFailure(
                            31700,
                            "internal error!"
                        )
                        return@launch
                    }
                    maxCount = 2
                    callback?.invoke(maxCount, this@SwapFaceTask)
                    val imagePaths = history
                    val compressPaths = compressedFiles.map { it.absolutePath }
                    mTaskListener?.onFilePaths(imagePaths, compressPaths.toMutableList())
                    mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)

                    // Uploads only the images without a valid cached url. The response comes back
                    // through uploadFaceImageSuccess.
                    uploadJob = mService.uploadImages(
                        mContext,
                        cacheKey,
                        signature.orEmpty(),
                        params
                    )
                } else {
                    // Every image already had a cached url, so the upload stage is skipped and the
                    // swap is requested directly with maxCount 3.
                    maxCount = 3
                    callback?.invoke(maxCount, this@SwapFaceTask)
                    val fileIds = uploadResults.map { it.second }
                    mTaskListener?.onPathGroups(history, null, fileIds.toMutableList())
                    aigcJob = mService.requestSwapFace(
                        mContext,
                        cacheKey,
                        signature.orEmpty(),
                        fileIds,
                        urls!!,
                        retryCount
                    )
                }
            }
        }
    }

    /**
     * Cancels the upload and swap Jobs and stops all handler work. A task still below 7 is set to
     * 7 and reported. Unlike finish, this keeps resultCallback and the service callback, and it
     * does not clear uploadResults or the counters.
     */
    override fun reset() {
        aigcJob?.cancel()
        aigcJob = null
        uploadJob?.cancel()
        uploadJob = null
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            callback?.invoke(maxCount, this@SwapFaceTask)
        }
    }

    companion object
}
