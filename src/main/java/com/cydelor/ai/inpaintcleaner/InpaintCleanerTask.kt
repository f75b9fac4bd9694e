/*
 * Runs one inpaint-cleaner job against a remote service as a sequence of numbered states kept in
 * maxCount, and reports each state through callback. configure must run first to set the service
 * and options. submit then checks the input, compresses and hashes the local image on an IO
 * coroutine, reuses fresh cached upload URLs and uploads the rest. onUploadResponse maps the
 * returned URLs onto the image and mask slots and requests the job, and onResultResponse either
 * downloads the outputs or finishes; every error path ends in start3. imageCache, maskCache,
 * progress and the counters are shared by these callbacks and cleared by start3.
 */
package com.cydelor.ai.inpaintcleaner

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
import com.cydelor.common.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils
import java.io.File

/**
 * Inpaint cleaner task client.
 */
class InpaintCleanerTask(mContext: Context) : BaseFaceTask(mContext), FaceDrivenApi {
    companion object {
        private const val TAG = "InpaintCleanerTask"
        /**
         * Lifetime of compression and upload cache entries: 12*60*60*1000 = 43,200,000 ms. Older
         * entries are removed and the work is redone.
         */
        private const val EXPIRED_CACHE_MILL_IN_12H = 12 * 60 * 60 * 1000L
        /**
         * Handler message that drives the timed progress in advanceProgress.
         */
        private const val WHAT_PROGRESS_UPDATE = 100
        private const val WHAT_RETRY = 101
    }

    private val context = mContext
    /**
     * Ceiling for timer-driven progress. configure sets it to 90 when outputs are auto-downloaded
     * and to 95 otherwise, leaving room for the final jump to 100.
     */
    private var maxProgress = 90
    /**
     * lateinit: configure must assign it before submit, or the first access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mService: InpaintCleanerServer
    /**
     * Pairs of (hash key, uploaded URL) for the mask. An empty URL marks a slot still waiting for
     * the upload response.
     */
    private val maskCache = mutableListOf<Pair<String, String>>()
    private val timeoutMs = 5 * 60 * 1000L
    private var startTime: Long = 0
    /**
     * Same shape as maskCache, for the source image. Index 0 is the image URL sent with the
     * inpaint request, whether it came from the cache, from an upload or from
     * aiFaceRequestParam.imageUrl (stored under an empty key).
     */
    private val imageCache = mutableListOf<Pair<String, String>>()
    /**
     * Count of downloads that have finished or failed so far. It is compared against totalCount to
     * decide when the task ends.
     */
    var completedCount = 0
    var totalCount = 0
        private set
    /**
     * Progress base for the download phase, set to 50 once results arrive. onProgress adds the
     * download share on top of it.
     */
    private var progress5: Float = 0f
    private var durationMs: Long = 0
    /**
     * Called after every change of maxCount, with the new value and this task.
     */
    var callback: ((maxCount: Int, inpaintCleanerTask: InpaintCleanerTask) -> Unit)? = null
    private var deferUpdates = false
    private var delayedTask: Runnable? = null
    private var deferredTask: Runnable? = null

    /** Reports the current progress to the state listener. */
    private fun provideDefaultCallback() {
        mTaskListener?.onProgressUpdate(currentProgress)
    }

    /**
     * Checks the inputs, then does the slow work on Dispatchers.IO so the caller returns at once.
     * Results arrive later through onUploadResponse or the failure callbacks.
     */
    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // maxCount stays above 0 once a run has begun, so a second submit on the same instance is
        // ignored.
        if (maxCount > 0) {
            return
        }

        // With autoDownload set in configure, a save directory (outputPath) is
        // required only in that case.
        if (autoDownload) {
            if (outputPath.isNullOrEmpty()) {
                failWithError(31100, "invalid parameter")
                return
            }
            // Drop a trailing separator from the save directory
            if (outputPath!!.endsWith(File.separator)) {
                outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
            }
        }
        // urls holds the template ids from configure; with none there is nothing to request.
        if (urls.isNullOrEmpty()) {
            failWithError(31400, "invalid parameter")
            return
        }

        // A local path takes priority; the URL is checked only when no path is given.
        val filePath = aiFaceRequestParam.images?.get(0)
        if (filePath != null) {
            val srcFile = File(filePath)
            if (!srcFile.exists()) {
                failWithError(31500, "invalid parameter")
                return
            }
        } else {
            val imageUrl = aiFaceRequestParam.imageUrl
            if (imageUrl.isNullOrEmpty()) {
                failWithError(31500, "invalid parameter")
                return
            }
        }

        isRunning = false
        // Binds this task as the receiver of the service's responses before any request is sent.
        mService.setCallback(this)
        CoroutineScope(Dispatchers.IO).launch {
            // uploadFaceImages
            maxCount = 1
            callback?.invoke(maxCount, this@InpaintCleanerTask)
            // start3 sets 8, so these checks stop the coroutine when the task has ended while it
            // was running.
            if (maxCount == 8) return@launch
            val uploads = ArrayList<Pair<String, String?>>()
            val localFilePath = aiFaceRequestParam.images?.get(0)
            if (localFilePath != null) {
                // Add User image
                val originImageMd5 = CacheUtils.md5(localFilePath)
                var finalFilePath = localFilePath
                var isNeedCompress = false
                val compressCache = CacheUtils.getCache<BaseModel.CacheCompressData>(
                    context,
                    originImageMd5,
                    BaseModel.CacheCompressData::class.java
                )
                if (compressCache != null) {
                    Logger.debug(
                        TAG,
                        " compress has cache:${compressCache.path},md5:${originImageMd5}"
                    )
                    // A cache hit needs a non-empty path, an age under 12 hours, the file still
                    // on disk and the original not modified after it was made. Any miss removes
                    // the entry and forces a new compression.
                    if (!TextUtils.isEmpty(compressCache.path) && System.currentTimeMillis() - compressCache.t < EXPIRED_CACHE_MILL_IN_12H
                        && File(localFilePath).lastModified() <= compressCache.t) {
                        val compressCacheFile = File(compressCache.path)
                        if (compressCacheFile.exists()) {
                            finalFilePath = compressCache.path
                            Logger.debug(
                                TAG,
                                " compress file is exists：${compressCache.path}"
                            )
                        } else {
                            isNeedCompress = true
                        }
                    } else {
                        isNeedCompress = true
                    }
                    if (isNeedCompress) {
                        Logger.debug(
                            TAG,
                            " compress file not found：${compressCache.path}"
                        )
                        CacheUtils.removeCache(context, originImageMd5)
                    }
                } else {
                    isNeedCompress = true
                    Logger.debug(
                        TAG,
                        " compress no cache:,md5:${originImageMd5}"
                    )

                }
                if (isNeedCompress) {
                    // Compresses to JPEG within the requested resolution and maxFileSize, then
                    // stores the result with the current time so later runs can reuse it.
                    val compressFile = Compressor.compress(context, File(localFilePath)) {
                        addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(aiFaceRequestParam.fileSize)
                    }
                    finalFilePath = compressFile.absolutePath
                    CacheUtils.putCache(
                        context,
                        originImageMd5,
                        BaseModel.CacheCompressData(
                            finalFilePath,
                            originImageMd5,
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(
                        TAG,
                        " compress add image path:${finalFilePath},md5:${originImageMd5}"
                    )
                }

                if (maxCount == 8) return@launch

                val imageFile = File(finalFilePath)
                // The suffix keeps these keys apart from the compression cache keys.
                val imageMd5 = CacheUtils.getFileMd5(imageFile) + "_fusion"
                val cache =
                    CacheUtils.getCache<BaseModel.CacheData>(
                        context,
                        imageMd5,
                        BaseModel.CacheData::class.java
                    )
                // A fresh cached URL skips the upload. Otherwise the file is queued and an empty
                // slot is reserved for the URL the upload will return.
                if (cache != null && System.currentTimeMillis() - cache.t < EXPIRED_CACHE_MILL_IN_12H && !TextUtils.isEmpty(cache.url)) {
                    imageCache.add(Pair(imageMd5, cache.url))
                } else {
                    if (cache != null) {
                        CacheUtils.removeCache(context, imageMd5)
                    }
                    uploads.add(Pair(imageMd5, imageFile.absolutePath))
                    imageCache.add(Pair(imageMd5, ""))
                }
            } else {
                val url = aiFaceRequestParam.imageUrl!!
                // Remote input: nothing is uploaded, and the URL is used as is under an empty key.
                imageCache.add(Pair("", url))
            }
            // Add Mask if need
            maskCache.clear()

            // The mask is always uploaded and its URL is never written to the cache. maskCache is
            // cleared first so that a slot from an earlier run cannot take the URL.
            aiFaceRequestParam.maskPath?.takeIf { it.isNotEmpty() }?.let {
                val maskImageFile = File(it)
                val maskImageMd5 = CacheUtils.getFileMd5(maskImageFile) + "_fusion"

                uploads.add(Pair(maskImageMd5, maskImageFile.absolutePath))
                maskCache.add(Pair(maskImageMd5, ""))

                Logger.debug(TAG, "NO cache mask found for ${maskImageFile.absolutePath}, md5=${maskImageMd5}")
            }
            // Convert the files to upload to the required MultipartBody.Part format.
            val finalFiles = ArrayList<MultipartBody.Part>()
            // Uploads are ordered image first, then mask, and onUploadResponse relies on this when
            // it hands out the returned URLs. A part whose creation throws NullPointerException is
            // skipped.
            for (image in uploads) {
                try {
                    val newFile =
                        CacheUtils.createFilePart(image.second!!, "files", image.first)
                    finalFiles.add(newFile)
                } catch (_: NullPointerException) {
                }
            }
            // With nothing to upload, the known image URL is used to request the job directly.
            if (uploads.isEmpty()) {
                maxCount = 3
                callback?.invoke(maxCount, this@InpaintCleanerTask)
                mService.requestInpaintCleaner(
                    context,
                    cacheKey,
                    signature.orEmpty(),
                    imageCache[0].second,
                    "",
                    retryCount
                )
                return@launch
            }
            // If no part is left to send, the task ends with 31700.
            if (finalFiles.isEmpty()) {
                Log.e(TAG, "$TAG::Error! fun->requestAIGC params error, finish")
                failWithError(31700, "internal error!")
                return@launch
            }
            // upload all images
            maxCount = 2
            callback?.invoke(maxCount, this@InpaintCleanerTask)
            provideDefaultCallback()

            // cacheKey carries the user id and signature the sign key, both set in
            // configure.
            mService.uploadImages(context, cacheKey, signature.orEmpty(), finalFiles)
        }
    }

    override fun startByJobId(jobId: String, progress: Float) {
        TODO("Not yet implemented")
    }

    /**
     * Fills the empty image and mask slots with the returned URLs, then requests the inpaint job;
     * errors end the task through failWithError.
     */
    override fun onUploadResponse(httpResponse: Response<BaseModel.UploadImageResponse>?) {
        var off = 0
        val body = httpResponse?.body()
        var errorMsg: String? = null
        if (body == null) {
            val errorPut = parseResponseError(httpResponse)
            // With no body, the code is 110000 plus the HTTP status: for example 110500 for a 500,
            // or 110000 when the response itself is null.
            off = 110000 + errorPut.first
            errorMsg = errorPut.second
            provideDefaultCallback()
            Log.e(TAG, "$TAG::Error! fun->uploadFaceImageSuccess, case=$errorMsg")
            failWithError(off, errorMsg)
            return
        } else if (body.c != 200 || body.d.isNullOrEmpty()) {
            // A server error or an empty URL list gives 120000 plus body.c.
            off = 120000 + body.c
            errorMsg = if (body.d == null) {
                "code=${body.c}, body.d(url)=null, msg=${body.m}"
            } else {
                "code=${body.c}, msg=${body.m}"
            }
        }
        if (errorMsg != null) {
            provideDefaultCallback()
            Log.e(TAG, "$TAG::Error! fun->uploadFaceImageSuccess, cause= $errorMsg")
            failWithError(off, errorMsg)
            return
        }
        // URLs are handed out in order, image slots first, then mask slots. Example: an uncached
        // image plus a mask give uploads [image, mask], and a returned [u1, u2] puts u1 in
        // imageCache[0] and its cache, and u2 in maskCache[0]. With a cached image, u1 goes
        // straight to the mask. Extra URLs are dropped.
        for (url in body.d) {
            val emptyIndex = imageCache.indexOfFirst { TextUtils.isEmpty(it.second) }
            if (emptyIndex >= 0) {
                val md5 = imageCache[emptyIndex].first
                imageCache[emptyIndex] = Pair(md5, url)
                CacheUtils.putCache(context, md5, BaseModel.CacheData(url, md5, System.currentTimeMillis()))
            } else {
                // 最后匹配 mask 空位
                val maskEmptyIndex = maskCache.indexOfFirst { TextUtils.isEmpty(it.second) }
                if (maskEmptyIndex >= 0) {
                    val md5 = maskCache[maskEmptyIndex].first
                    maskCache[maskEmptyIndex] = Pair(md5, url)
                    Logger.debug(TAG, "Cache mask, md5= $md5 , url=$url")
                }
            }
        }
        // State 3: job requested.
        maxCount = 3
        callback?.invoke(maxCount, this@InpaintCleanerTask)
        // An empty string stands for no mask.
        val mask = maskCache.map { it.second }.getOrNull(0) ?: ""

        Logger.debug(TAG, "mask used to create task upload done = $mask")
        if (urls == null) return
        // retryCount carries the userLevel passed to configure.
        mService.requestInpaintCleaner(
            context,
            cacheKey,
            signature.orEmpty(),
            imageCache[0].second,
            mask,
            retryCount
        )
    }

    override val taskType: Int
        get() = 6

    /**
     * Handles the job result. Errors end the task; otherwise the outputs are downloaded when
     * auto-download is on, or the task completes at 100.
     */
    override fun onResultResponse(httpResponse: Response<InpaintCleanerResult>?) {
        val body = httpResponse?.body()
        if (body == null) {
            // The response is null, it must be an error.
            val errorMsg = parseResponseError(httpResponse).second
            Log.e(TAG, "$TAG::Error! fun->getAIGCResultSuccess, cause=$errorMsg")
            failWithError(5000, errorMsg)
            return
        }
        if (body.c != 200 || body.d == null) {
            val errorMsg = if (body.d == null) {
                "code=${body.c}, d=null, msg=${body.m}"
            } else {
                "code=${body.c}, msg=${body.m}"
            }
            Log.e(TAG, "$TAG::Error! fun->getAIGCResultSuccess, cause=$errorMsg")
            // Service errors use 320000 plus body.c, and an empty result list uses 323000.
            failWithError(320000 + body.c, errorMsg)
            return
        }
        val msg = "c=${body.c}, msg=${body.m}"
        val resultUrls = body.d.imageUrls
        if (resultUrls.isNullOrEmpty()) {
            Log.e(TAG, "$TAG::Error! fun->getAIGCResultSuccess, cause=$msg")
            mainHandler.removeCallbacksAndMessages(null)
            failWithError(323000, msg)
            return
        }
        // Stop local progress timer
        mainHandler.removeMessages(WHAT_PROGRESS_UPDATE)
        progress5 = 50f
        val outputUrls = ArrayList(resultUrls)
        // totalCount sets the point at which downloadOutput's listeners end the task.
        totalCount = outputUrls.size
        Log.d(TAG, "$TAG::getAIGCResultSuccess output = $outputUrls")
        provideDefaultCallback()
        // With autoDownload every output is downloaded, and each URL is also added to
        // failedItems.
        if (autoDownload) {
            for ((i, url) in outputUrls.withIndex()) {
                downloadOutput(url, i)
                failedItems.add(url)
            }
        } else {
            // Without downloads, the task ends here at 100.
            currentProgress = 100f
            provideDefaultCallback()
            provideDefaultCallback()
            start3()
        }
    }

    override fun onResultFailure(t: Throwable?) {
        val msg = t?.message ?: "Unknown"
        Log.e(TAG, "$TAG::getAIGCResultFailure, cause=$msg")
        failWithError(5000, msg)
    }

    /**
     * handleNetworkError builds the code and message from the throwable, with 100000 passed as its
     * first argument.
     */
    override fun onRequestFailure(throwable: Throwable?) {
        Log.e(TAG, "$TAG::Error! fun->requestAIGCFailure, throwable = $throwable")
        val error = handleNetworkError(100000, throwable)
        failWithError(error.code, error.message)
    }

    /**
     * Both branches stop the progress and retry messages, notify, pass errCode and errMsg to
     * onTaskFailed, and end the task through start3.
     */
    private fun failWithError(errCode: Int, errMsg: String) {
        when (errCode) {
            5000 -> {
                mainHandler.removeMessages(WHAT_PROGRESS_UPDATE)
                mainHandler.removeMessages(WHAT_RETRY)
                provideDefaultCallback()
                mTaskListener?.onTaskFailed(errCode, errMsg)
                start3()
            }
            else -> {
                mainHandler.removeMessages(WHAT_PROGRESS_UPDATE)
                mainHandler.removeMessages(WHAT_RETRY)
                provideDefaultCallback()
                mTaskListener?.onTaskFailed(errCode, errMsg)
                start3()
            }
        }
    }

    /**
     * Returns (HTTP status, message) for logs and error codes. A null response yields (0,
     * "response=null").
     */
    private fun parseResponseError(response: Response<*>?): Pair<Int, String> {
        if (response == null) {
            return Pair(0, "response=null")
        }
        val body = response.body()
        return if (body == null) {
            Pair(
                response.code(),
                "body=null, code=${response.code()}, msg=${response.message()}"
            )
        } else {
            Pair(response.code(), "code=${response.code()}, msg=${response.message()}")
        }
    }

    /**
     * When deferUpdates is set, the tick is stored in deferredTask instead of being run; start3
     * drops it.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            WHAT_PROGRESS_UPDATE -> {
                if (deferUpdates) {
                    deferredTask = Runnable {
                        advanceProgress()
                    }
                    return
                }
                advanceProgress()
            }
        }
    }

    /**
     * Each tick adds 0.2 and reschedules itself until progress reaches maxProgress. The delay uses
     * Long division: durationMs 90000 and maxProgress 90 give 90000/90/5 = 200 ms, so climbing
     * from 0 to 90 takes 450 ticks, about 90 s. Ticks stop only at maxProgress or when the
     * messages are removed.
     */
    private fun advanceProgress() {
        currentProgress += 0.2f
        provideDefaultCallback()
        if (currentProgress < maxProgress) {
            val delay = durationMs / maxProgress / 5
            mainHandler.sendEmptyMessageDelayed(WHAT_PROGRESS_UPDATE, delay)
        }
    }

    /**
     * Ends the task. The maxCount == 8 guard makes repeat calls do nothing, so every path may call
     * it. It drops handler messages and pending runnables, unbinds callbacks, reports state 8, and
     * clears the per-run caches and counters.
     */
    override fun start3() {
        if (maxCount == 8) {
            return
        }

        mainHandler.removeCallbacksAndMessages(null)
        deferredTask = null
        delayedTask = null
        // Remove listener to prevent leak
        mService.setCallback(null)
        this.assignStateListener(null)
        // This signifies the end of task
        maxCount = 8
        callback?.invoke(maxCount, this@InpaintCleanerTask)
        imageCache.clear()
        maskCache.clear()
        startTime = 0
        totalCount = 0
        completedCount = 0
    }

    /**
     * Must run before submit. Several values go into base fields whose names differ from the
     * parameters: templateIds to urls, userid to cacheKey, userLevel to retryCount, saveDir to
     * outputPath, and signKey to signature.
     */
    fun configure(
        service: InpaintCleanerServer,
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
        this.maxProgress = if (autoDownload) 90 else 95
        this.outputPath = saveDir
        this.signature = signKey
    }

    /**
     * Stops all handler work and raises the state to 7 unless it is already at 7 or later. It does
     * not call start3.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            callback?.invoke(maxCount, this@InpaintCleanerTask)
        }
    }

    /**
     * Download the output product through url.
     */
    private fun downloadOutput(url: String, index: Int) {
        Log.d(TAG, "$TAG::download inpaint cleaner url=$url")
        // The index and current time in the name keep the outputs of one result apart.
        val fileName = "${index}_${System.currentTimeMillis()}_inpaintcleaner.png"
        val parentPath = "$outputPath${File.separator}"
        val fullname = parentPath + fileName
        // State 5: downloading. It is set again for each output.
        maxCount = 5
        callback?.invoke(maxCount, this@InpaintCleanerTask)
        // With autoDownload on, configure must supply a downloader, or this line throws.
        downloader!!.download(url, fullname, object : DownloadListener {
            override fun onStart() {
                provideDefaultCallback()
            }

            override fun onProgress(percentage: Int) {
                // Example with totalCount 2: during the second download (completedCount 1) at 40
                // percent, progress = 50 + 50/2*(1+40/100) = 85. All of this is float math.
                currentProgress = progress5 + 50f / totalCount * (completedCount + percentage / 100f)
                provideDefaultCallback()
            }

            // A null path is counted like a failure, so the task still ends when it is the last
            // output.
            override fun onFinish(path: String?) {
                if (path == null) {
                    completedCount++
                    provideDefaultCallback()
                    if (completedCount == totalCount) {
                        start3()
                    }
                    return
                }
                results.add(path)
                Log.d(TAG, "$TAG::download save path=$path,url:$url")
                completedCount++
                provideDefaultCallback()
                // Once every output has finished or failed, this success path sets state 6 and
                // progress 100 and ends the task.
                if (completedCount == totalCount) {
                    maxCount = 6
                    currentProgress = 100f
                    provideDefaultCallback()
                    provideDefaultCallback()
                    start3()
                }
            }

            // A failed download still counts toward completedCount, so the task can end once all
            // outputs are accounted for.
            override fun onDownloadFailure(errorCode: Int, errorMessage: String?) {
                completedCount++
                provideDefaultCallback()
                if (completedCount == totalCount) {
                    provideDefaultCallback()
                    start3()
                }
            }
        })
    }
}
