/*
 * Runs an inpaint job: it validates local image paths, compresses them with a twelve-hour cache,
 * uploads whatever has no cached URL, asks the service for masks, and optionally downloads each
 * mask into the job directory. Control passes from submit into an IO coroutine, then through the
 * InpaintCallback methods that mService calls back. The value passed to setMaxCount moves through
 * 1, 2, 3, 5 and 6 as the job advances, and each change is reported through progressListener.
 * Every error path and every normal finish ends in start3, which sets the value to 8 and clears
 * all per-job state.
 */
package com.cydelor.ai.inpaint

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
import kotlinx.coroutines.launch
import retrofit2.Response
import sign.CacheUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the per-job state used by submit and the callbacks; only one job can run at a time,
 * because submit refuses to start while maxCount is above zero.
 */
class InpaintTask(mContext: Context) : BaseFaceTask(mContext), InpaintCallback {

    private lateinit var mService: InpaintServer

    private val context7 = mContext

    /**
     * Holds one (cache key, URL) pair per compressed image, in source order; an empty URL marks an
     * image that still has to be uploaded, and onUploadSuccess fills these slots.
     */
    private val urlPairs = mutableListOf<Pair<String, String>>()

    private var callback: ((count: Int, task: InpaintTask) -> Unit)? = null
    private val srcImagesPath = ArrayList<String>()

    /** Reports the current progress to the state listener. */
    private fun notifyChanged() {
        mTaskListener?.onProgressUpdate(currentProgress)
    }

    /**
     * Holds the ceiling for timer-driven progress ticks, which configure sets to 90 or 95.
     */
    private var progress2 = 90

    /**
     * Holds the base percentage used while masks download; it is set to 50 once mask URLs arrive.
     */
    private var progress4 = 0F

    private var timeout = 0L

    /**
     * Holds the number of mask URLs from the last mask result; downloads compare completedCount
     * with it to detect the end of the job.
     */
    private var maskCount = 0

    /**
     * Counts mask downloads that have finished or failed; it is reset in start3.
     */
    private var completedCount = 0

    private val progress3 = 300000L

    private var startTime = 0L

    // While set, progress ticks are kept in deferredAction instead of being applied
    private var progressPaused = false

    private var timeoutTask: Runnable? = null

    private var deferredAction: Runnable? = null

    override val taskType: Int
        get() = 5

    /**
     * Tears the job down once: the early return on 8 makes repeated calls from error and
     * completion paths harmless. Clearing every handler message stops pending progress ticks, and
     * unbinding the service stops later callbacks from reaching this task.
     */
    override fun start3() {
        if (maxCount == 8) {
            return
        } else {
            mainHandler.removeCallbacksAndMessages(null)
            deferredAction = null
            timeoutTask = null
            mService.setCallback(null)
            assignStateListener(null)
            startTime = 0L
            maxCount = 8
            // The listener is told about the final value 8 before the lists and counters are
            // reset.
            callback?.invoke(maxCount, this@InpaintTask)
            urlPairs.clear()
            completedCount = 0
            maskCount = 0
        }
    }

    override fun startByJobId(jobId: String, progress: Float) {
        TODO("Not yet implemented")
    }

    /**
     * Validates the input on the calling thread; all compression, caching and network work then
     * runs on Dispatchers.IO.
     */
    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        if (maxCount > 0) {
            return
        }
        maxCount = 1

        // configure sets autoDownload, so the job directory is checked only when
        // masks will be downloaded. A trailing separator is removed because downloadMask inserts
        // its own separator between the directory and the file name.
        if (autoDownload) {
            outputPath.apply {
                if (isNullOrEmpty()) {
                    handleError(31100, "invalid parameter")
                    return
                }
                if (endsWith(File.separator)) {
                    outputPath = substring(0, length - 1)
                }
            }
        }

        aiFaceRequestParam.images.apply {
            if (isNullOrEmpty()) {
                handleError(31802, "invalid parameter")
                return
            }
            // taskId holds the templateId given to configure, and an empty value rejects the
            // job.
            if (TextUtils.isEmpty(taskId)) {
                handleError(31400, "invalid parameter")
                return
            }

            // The first missing file stops the whole submit with error 31500, and none of the
            // images are processed.
            forEach {
                val file = File(it)
                if (!file.exists()) {
                    handleError(31500, "invalid parameter")
                    return
                }
            }
            progressPaused = false
            srcImagesPath.run {
                clear()
                addAll(this@apply)
            }
            // The service is bound before any request is sent, so upload and mask callbacks are
            // routed back to this task.
            mService.setCallback(this@InpaintTask)
            // The list starts with the original files, and each entry is replaced below by its
            // compressed or cached copy.
            val compressedImages: CopyOnWriteArrayList<File> = CopyOnWriteArrayList()
            compressedImages.clear()
            CoroutineScope(Dispatchers.IO).launch {
                for (index in srcImagesPath.indices) {
                    compressedImages.add(File(srcImagesPath[index]))
                }
                maxCount = 1
                callback?.invoke(maxCount, this@InpaintTask)
                notifyChanged()

                // start3 may have run in the meantime, for example after an error, so the
                // coroutine stops if the value is already 8.
                if (maxCount == 8) {
                    return@launch
                }
                for (fileIndex in compressedImages.indices) {
                    if (!FileUtils.exists(compressedImages[fileIndex])) {
                        handleError(31600, "file does not exist!")
                        return@launch
                    }
                    // The compression cache is keyed by the MD5 of the source path string; the
                    // entry is not reused if the file was modified after it was made.
                    val key = CacheUtils.getStringMd5(srcImagesPath[fileIndex])
                    val model = CacheUtils.getCache(
                        context7,
                        key,
                        BaseModel.CacheCompressData::class.java
                    )

                    if (model != null) {
                        Logger.debug(
                            "InpaintTask",
                            " compress has cache:" + model.path + ",md5:" + key
                        )
                        if (File(model.path).exists()) {
                            Logger.debug("InpaintTask", " compress file is exists：" + model.path)
                        } else {
                            Logger.debug("InpaintTask", " compress file not found：" + model.path)
                        }
                    } else {
                        Logger.debug(
                            "InpaintTask",
                            " compress no cache:,md5:" + key
                        )
                    }

                    // cached compressed images are reused for 12 hours
                    if (model == null ||
                        System.currentTimeMillis() - model.t >= 43200000L ||
                        TextUtils.isEmpty(model.path) ||
                        !File(model.path).exists() ||
                        File(srcImagesPath[fileIndex]).lastModified() > model.t
                    ) {
                        // An expired entry, one whose file is gone or one older than the source
                        // file is removed before a new one is cached under the same key.
                        if (model != null) {
                            Logger.debug("InpaintTask", "expire,delete compress file")
                            CacheUtils.removeCache(
                                context7,
                                CacheUtils.getStringMd5(srcImagesPath[fileIndex])
                            )
                        }
                        // The compressed output is limited by the request's width, height and size
                        // and is always written as JPEG.
                        val compressedImage = Compressor.compress(
                            context7,
                            compressedImages[fileIndex]
                        ) {
                            addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                            addFormat(Bitmap.CompressFormat.JPEG)
                            addSize(aiFaceRequestParam.fileSize)
                        }
                        compressedImages[fileIndex] = compressedImage
                        CacheUtils.putCache(
                            context7,
                            CacheUtils.getStringMd5(srcImagesPath[fileIndex]),
                            BaseModel.CacheCompressData(
                                compressedImage.absolutePath,
                                CacheUtils.getStringMd5(srcImagesPath[fileIndex]),
                                System.currentTimeMillis()
                            )
                        )
                        Logger.debug(
                            "InpaintTask",
                            " compress add image path:" + compressedImage.absolutePath + ",md5:" + CacheUtils.getStringMd5(srcImagesPath[fileIndex])
                        )
                    } else {
                        Logger.debug("InpaintTask", "find compress image")
                        compressedImages[fileIndex] = File(model.path)
                    }
                }

                if (maxCount == 8) {
                    return@launch
                }
                notifyChanged()
                val waitUploadList = mutableListOf<Pair<String, String>>()

                for (index in compressedImages.indices) {
                    val model = compressedImages[index]
                    // The upload cache is keyed per compressed file with a "_fusion" suffix, so it
                    // is kept separate from the compression cache.
                    val key = CacheUtils.getFileMd5(model) + "_fusion"

                    val cache = CacheUtils.getCache(
                        context7,
                        key,
                        BaseModel.CacheData::class.java
                    )

                    // An upload entry is reused only if it is younger than 43200000 ms and has a
                    // non-empty URL; otherwise the image is queued for upload and given an empty
                    // slot in urlPairs.
                    if (cache == null ||
                        System.currentTimeMillis() - cache.t >= 43200000L ||
                        TextUtils.isEmpty(cache.url)
                    ) {
                        if (cache != null) {
                            CacheUtils.removeCache(context7, key)
                        }
                        waitUploadList.add(Pair(key, model.absolutePath))
                        urlPairs.add(Pair(key, ""))
                    } else {
                        urlPairs.add(Pair(key, cache.url))
                    }
                }

                if (waitUploadList.size > 0) {
                    // An image whose part cannot be built because of a NullPointerException is
                    // dropped from the upload; the job fails only when no part at all can be
                    // built.
                    val parts = waitUploadList.mapNotNull {
                        try {
                            CacheUtils.createFilePart(it.second, "files", it.first)
                        } catch (e: NullPointerException) {
                            urlPairs.remove(Pair(it.first, ""))
                            null
                        }
                    }
                    if (parts.isNullOrEmpty()) {
                        Log.e("InpaintTask", "InpaintTask::Error! fun->requestAIGC params error, finish")
                        handleError(31700, "internal error!")
                        return@launch
                    }
                    maxCount = 2
                    callback?.invoke(maxCount, this@InpaintTask)
                    notifyChanged()
                    notifyChanged()
                    mService.uploadImages(
                        context7,
                        cacheKey,
                        signature.orEmpty(),
                        parts
                    )
                } else {
                    // When every image already has a cached URL, the upload is skipped and the
                    // mask request is sent straight away.
                    maxCount = 3
                    callback?.invoke(maxCount, this@InpaintTask)
                    notifyChanged()
                    // The URLs are sent in the order of urlPairs, which matches the order of the
                    // source images, together with the retry count that configure took from
                    // userLevel.
                    mService.requestInpaint(
                        context7,
                        cacheKey,
                        signature.orEmpty(),
                        urlPairs.mapTo(ArrayList()) {
                            it.second
                        },
                        retryCount
                    )
                }
            }
        }
    }

    /**
     * Turns an upload response into either an error code or the next request. A null response
     * gives code 110000, and an HTTP failure adds the HTTP code, so 404 gives 110404.
     */
    override fun onUploadSuccess(response: Response<BaseModel.UploadImageResponse>?) {
        val resp = response?.body()

        if (resp == null) {
            val msg: String
            var errCode = 0
            if (response == null) {
                msg = "response=null"
            } else if (response.body() == null) {
                errCode = response.code()
                msg = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                errCode = response.code()
                msg = "code=${response.code()}, msg=${response.message()}"
            }
            notifyChanged()
            Log.e("InpaintTask", "InpaintTask::Error! fun->uploadFaceImageSuccess, case=$msg")
            handleError(errCode + 110000, msg)
        } else if (resp.c != 200 || resp.d.isNullOrEmpty()) {
            val msg: String
            if (resp.d == null) {
                msg = "code=${resp.c}, body.d(url)=null, msg=${resp.m}"
            } else {
                msg = "code=${resp.c}, msg=${resp.m}"
            }
            notifyChanged()
            Log.e("InpaintTask", "InpaintTask::Error! fun->uploadFaceImageSuccess, cause= $msg")
            // A service-level error adds the body code to 120000, so c=500 gives 120500.
            handleError(resp.c + 120000, msg)
        } else {
            // Each returned URL fills the first slot that is still empty, in order. For slots
            // [(a,""),(b,u0),(c,"")] and d=[u1,u2], the result is a=u1 and c=u2, and both new URLs
            // are cached under their keys with the current time.
            resp.d.forEach { url ->
                for (index in urlPairs.indices) {
                    if (TextUtils.isEmpty(urlPairs[index].second)) {
                        val key = urlPairs[index].first
                        urlPairs[index] = Pair(key, url)
                        CacheUtils.putCache(
                            context7,
                            key, BaseModel.CacheData(url, key, System.currentTimeMillis())
                        )
                        break
                    }
                }
            }

            maxCount = 3
            callback?.invoke(maxCount, this@InpaintTask)
            notifyChanged()
            mService.requestInpaint(
                context7,
                cacheKey,
                signature.orEmpty(),
                urlPairs.mapTo(ArrayList()) {
                    it.second
                },
                retryCount
            )
        }
    }

    /**
     * handleNetworkError turns the throwable into a code and message, using 100000 as the base.
     */
    override fun onRequestFailure(throwable: Throwable?) {
        Log.e("InpaintTask", "InpaintTask::Error! fun->requestAIGCFailure, throwable = $throwable")
        val ex = handleNetworkError(100000, throwable)
        handleError(ex.code, ex.message)
    }

    /**
     * Handles the mask response. A missing body gives 5000, a service error gives 320000 plus c,
     * and an empty mask list gives 323000. Otherwise the job either downloads the masks or
     * finishes at once.
     */
    override fun onMaskResult(response: Response<AIGCMaskResult>?) {
        val resp = response?.body()

        if (resp == null) {
            val msg: String
            if (response == null) {
                msg = "response=null"
            } else if (response.body() == null) {
                msg = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                msg = "code=${response.code()}, msg=${response.message()}"
            }
            Log.e("InpaintTask", "InpaintTask::Error! fun->getAIGCResultSuccess, cause=$msg")
            handleError(5000, msg)
        } else if (resp.c != 200 || resp.d == null) {
            val msg: String
            if (resp.d == null) {
                msg = "code=${resp.c}, d=null, msg=${resp.m}"
            } else {
                msg = "code=${resp.c}, msg=${resp.m}"
            }
            Log.e("InpaintTask", "InpaintTask::Error! fun->getAIGCResultSuccess, cause=$msg")
            handleError(resp.c + 320000, msg)
        } else {
            val msg = "c=${resp.c}, msg=${resp.m}"
            val data = resp.d.maskUrlList
            if (data.isNullOrEmpty()) {
                Log.e("InpaintTask", "InpaintTask::Error! fun->getAIGCResultSuccess, cause=$msg")
                // All handler messages are dropped here, but handleError then clears messages 100
                // and 101 again through start3.
                mainHandler.removeCallbacksAndMessages(null)
                handleError(323000, msg)
            } else {
                // Only the progress tick is cancelled, so the timer stops advancing before
                // download progress takes over from the 50 percent base.
                mainHandler.removeMessages(100)
                progress4 = 50F
                maskCount = data.size
                Log.d("InpaintTask", "InpaintTask::getAIGCResultSuccess output = ${data}")
                notifyChanged()
                // This reads the value that configure stored from autoDownload; when it is false,
                // the job finishes at 100 without downloading anything.
                if (autoDownload) {
                    for (index in data.indices) {
                        downloadMask(data[index], index)
                    }
                } else {
                    currentProgress = 100F
                    notifyChanged()
                    notifyChanged()
                    start3()
                }
            }
        }
    }

    override fun onMaskFailure(e: Throwable?) {
        val message = e?.message ?: "Unknown"
        Log.e("InpaintTask", "InpaintTask::getAIGCResultFailure, cause=$message")
        handleError(5000, message)
    }

    /**
     * Message 100 is the progress tick. While progressPaused is set, only the latest tick is kept
     * in deferredAction, because each new tick overwrites the previous one.
     */
    override fun onMessage(msg: Message) {
        if (msg.what == 100) {
            if (progressPaused) {
                deferredAction = Runnable { stepProgress() }
            } else {
                stepProgress()
            }
        }
    }

    /**
     * Adds 0.2 per tick and schedules the next tick until the progress reaches progress2. The
     * delay uses integer division, so a timeout of 90000 with progress2 at 90 gives 90000/90/5 =
     * 200 ms between ticks.
     */
    private fun stepProgress() {
        currentProgress = currentProgress + 0.2F
        notifyChanged()
        if (currentProgress < progress2) {
            mainHandler.sendEmptyMessageDelayed(
                100,
                timeout / progress2 / 5
            )
        }
    }

    /**
     * Both branches stop messages 100 and 101, pass the error code and message to onTaskFailed and
     * end the job through start3.
     */
    private fun handleError(errorCode: Int, errorMsg: String) {
        if (errorCode == 5000) {
            mainHandler.removeMessages(100)
            mainHandler.removeMessages(101)
            notifyChanged()
            mTaskListener?.onTaskFailed(errorCode, errorMsg)
            start3()
        } else {
            mainHandler.removeMessages(100)
            mainHandler.removeMessages(101)
            notifyChanged()
            mTaskListener?.onTaskFailed(errorCode, errorMsg)
            start3()
        }
    }

    /**
     * Downloads one mask. All masks of a result run in parallel and share completedCount, and the
     * job ends when the count reaches maskCount.
     */
    private fun downloadMask(downloadItem: MaskUrl, index: Int) {
        Log.d("InpaintTask", "InpaintTask::download mask url=${downloadItem.url}")
        // The file name combines the index, the current time and the label, so masks that share a
        // label do not overwrite each other, for example 0_<millis>_sky_mask.png.
        val saveDir =
            index.toString() + "_${System.currentTimeMillis()}_${downloadItem.label}_mask.png"
        val resultUrl = "${outputPath}${File.separator}${saveDir}"
        maxCount = 5
        callback?.invoke(maxCount, this@InpaintTask)

        // This throws if configure was given a null downloader while autoDownload was true.
        val downloader = this.downloader!!
        downloader.download(downloadItem.url, resultUrl, object : DownloadListener {
            override fun onStart() {
                notifyChanged()
            }

            // Progress is progress4 + 50 / maskCount * (completedCount + progress / 100), so each
            // mask contributes its share of the remaining 50 percent.
            override fun onProgress(progress: Int) {
                val downloadProgress =
                    50F / maskCount * (completedCount + progress / 100F)
                currentProgress = progress4 + downloadProgress
                notifyChanged()
            }

            // A null path is counted like a failure, so the job still ends when it is the last
            // mask.
            override fun onFinish(path: String?) {
                if (path == null) {
                    completedCount++
                    notifyChanged()
                    if (completedCount == maskCount) {
                        start3()
                    }
                    return
                } else {
                    Log.d("InpaintTask", "InpaintTask::download save path=${path},label:${downloadItem.label}")
                    // Only the mask that makes the count equal maskCount sets 6 and 100 and then
                    // calls start3.
                    completedCount++
                    notifyChanged()
                    if (completedCount == maskCount) {
                        maxCount = 6
                        currentProgress = 100F
                        notifyChanged()
                        notifyChanged()
                        start3()
                    }
                }
            }

            // Failures are counted too, so the job still ends when the last mask fails, but
            // without setting 6 or 100.
            override fun onDownloadFailure(errorCode: Int, errorMsg: String?) {
                completedCount++
                notifyChanged()
                if (completedCount == maskCount) {
                    notifyChanged()
                    start3()
                }
            }
        })
    }

    override fun reset() {
    }

    /**
     * Must be called before submit, because mService is lateinit and submit binds to it. The
     * parameters are stored in base-class slots: templateId goes to taskId, userid to the cache
     * key, userLevel to the retry count, saveDir to outputPath and signKey to the signature.
     */
    fun configure(
        service: InpaintServer,
        templateId: String?,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
    ) {
        this.mService = service
        taskId = templateId
        cacheKey = userid
        retryCount = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        // When masks are downloaded afterwards, timer progress stops at 90 instead of 95.
        progress2 = if (autoDownload) 90 else 95
        outputPath = saveDir
        signature = signKey
    }

    /**
     * The listener receives the current maxCount value and this task each time that value
     * changes.
     */
    fun setStateCallback(listener: ((count: Int, task: InpaintTask) -> Unit)?) {
        this.callback = listener
    }

    fun getStateCallback(): ((count: Int, task: InpaintTask) -> Unit)? {
        return callback
    }

    fun getCompletedCount(): Int {
        return completedCount
    }

    /**
     * Lets callers overwrite the count of finished downloads, which the download callbacks compare
     * with maskCount to decide when the job is done.
     */
    fun setCompletedCount(count: Int) {
        this.completedCount = count
    }

    fun getMaskCount(): Int {
        return maskCount
    }

    companion object
}
