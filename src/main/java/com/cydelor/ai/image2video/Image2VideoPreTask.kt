/*
 * Prepares an image-to-video job: it checks the request, compresses each source image, uploads the
 * images whose remote URLs are not already cached, and asks the service to create the video task
 * from the first image URL. Work begins in start, which launches a coroutine on Dispatchers.IO.
 * The Image2VideoServer answers through the AiVideoCallback methods here, mainly
 * onUploadImageSuccess and onPictureDetectSuccess. Progress lives in the inherited maxCount field:
 * 1 while compressing, 2 while uploading, 3 once uploads are done and 8 once finished, and each
 * change is passed to stateCallback. Every error path ends in handleError, which reports to
 * resultCallback and calls start3 to clear state and detach from the service.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.Downloader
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
 * Serves both as the task that callers drive through configure and start and as the callback
 * target the service reports to, so configure must run before start.
 */
class Image2VideoPreTask(private val mContext: Context) : BaseFaceTask(mContext),
    AiVideoCallback {
    private var testMode: Boolean = false;
    /**
     * Receives the new maxCount value and this task each time the stage changes; only code inside
     * this class can assign it.
     */
    var stateCallback: ((Int, Image2VideoPreTask) -> Unit)? = null
        private set
    /**
     * Being lateinit, any use before configure throws, so configure must precede start and every
     * callback that touches the service.
     */
    private lateinit var mService: Image2VideoServer

    private var pendingCount: Int = 0
    private var uploadCount: Int = 0

    var maskUrl: String? = null

    override fun onMessage(msg: Message) {
    }

    /**
     * Holds a pair of cache key and remote URL for each compressed image, in the same order as the
     * images. An empty URL marks an image still waiting for upload, and onUploadImageSuccess fills
     * those slots in order.
     */
    private val imageCache = mutableListOf<Pair<String, String>>()
    /**
     * Uses the same layout as imageCache for mask uploads. It is emptied before each upload, and
     * its first non-empty URL, if any, is sent as the maskUrl header.
     */
    private val maskCache = mutableListOf<Pair<String, String>>()

    /**
     * Set by configure to 90 when autoDownload is on and 95 otherwise.
     */
    private var quality: Int = 95

    private val timeout = 87_000_000L
    /**
     * Stores the service, the user and signing values and the download settings in inherited
     * fields, then registers this task as the service's callback. The autoDownload flag is kept in
     * isCancelled, which start later reads to decide whether saveDir is required.
     */
    fun configure(
        templateid: String,
        service: Image2VideoServer,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String,
        ifTest: Boolean
    ) {
        this.testMode = ifTest
        this.resultUrl = templateid
        this.mService = service
        this.cacheKey = userid
        this.userLevel = userLevel
        this.isCancelled = autoDownload
        this.downloader = downloader
        this.quality = if (autoDownload) 90 else 95
        this.saveDir = saveDir
        this.content = signKey
        this.traceId = token
        service.setCallback(this)
    }

    override val taskType: Int
        get() = 4
    private var lastTime = 0L
    /**
     * Validates the request synchronously, then runs compression and upload on a coroutine, so it
     * returns before any stage has run; results arrive through resultCallback and stateCallback.
     * It returns at once when maxCount is already positive, so a task that has started or finished
     * is not run a second time.
     */
    override fun start(aiFaceRequestParam: AiFaceRequestParam) {
        if (this.maxCount > 0) {
            return
        }
        // isCancelled holds the autoDownload flag from configure; when it is set, a null or empty
        // saveDir fails with 31100 before any work begins.
        if (this.isCancelled) {
            if (this.saveDir.isNullOrEmpty()) {
                handleError(31100, "invalid parameter")
                return
            }
            // drop a trailing separator from the save directory
            if (this.saveDir!!.endsWith(File.separator)) {
                // Only one trailing separator is removed, so "/data/out/" becomes "/data/out".
                this.saveDir = this.saveDir!!.substring(0, this.saveDir!!.length - 1)
            }
        }
        val prompt = aiFaceRequestParam.prompt
        val paths = aiFaceRequestParam.imagePaths
        // A null prompt or an empty path list fails with 31802, and any path that does not exist
        // fails with 31500, so the coroutine only starts with files that existed at this point.
        if (prompt == null || paths.isNullOrEmpty()) {
            handleError(31802, "invalid parameter")
            return
        } else {
            for (item in paths) {
                if (!File(item).exists()) {
                    handleError(31500, "invalid parameter")
                    return
                }
            }
        }
        this.prompt = prompt
        this.running = false
        // The paths are copied so that index i in srcImagesPath, compressedImages and the cache
        // lookups always refers to the same image.
        srcImagesPath.clear()
        srcImagesPath.addAll(paths)
        // Registers again because start3 clears the service callback with setCallback(null).
        mService.setCallback(this)
        compressedImages.clear()
        // Stopping is noticed at the maxCount == 8 tests inside, including one before each image
        // of the compression loop.
        CoroutineScope(Dispatchers.IO).launch {
            // Begins with the original files; each entry is then replaced by a cached or freshly
            // compressed file.
            for (item in srcImagesPath) {
                compressedImages.add(File(item))
            }
            // compressing
            maxCount = 1
            stateCallback?.invoke(maxCount, this@Image2VideoPreTask)
            resultCallback?.onCompressStart()
            // task already finished
            if (maxCount == 8) {
                return@launch
            }
            for (i in 0 until compressedImages.size) {
                val srcFile = compressedImages.getOrNull(i) ?: return@launch
                if (maxCount == 8) {
                    return@launch
                }
                // A missing file fails the whole task with 31600.
                if (!FileUtils.exists(srcFile)) {
                    handleError(31600, "file does not exist!")
                    return@launch
                }
                // Compressed results are cached under the MD5 of the source path string, so one
                // source path maps to one compressed file.
                val cacheTmp =
                    CacheUtils.getCache(
                        mContext, CacheUtils.getStringMd5(srcImagesPath[i]),
                        BaseModel.CacheCompressData::class.java
                    )
                if (cacheTmp != null) {
                    Logger.debug(
                        "Image2VideoPreTask",
                        " compress has cache:" + cacheTmp.path + ",md5:" + CacheUtils.getStringMd5(srcImagesPath[i])
                    )
                    val compressFile = File(cacheTmp.path)
                    if (compressFile.exists()) {
                        Logger.debug(
                            "Image2VideoPreTask",
                            " compress file is exists：" + cacheTmp.path
                        )
                    } else {
                        Logger.debug(
                            "Image2VideoPreTask",
                            " compress file not found：" + cacheTmp.path
                        )
                    }
                } else {
                    Logger.debug(
                        "Image2VideoPreTask",
                        " compress no cache:" + ",md5:" + CacheUtils.getStringMd5(srcImagesPath[i])
                    )
                }
                // A cached entry is reused only when it is younger than 43,200,000 ms (12 hours),
                // has a non-empty path, that file still exists and the source was not modified
                // after it was made. For example, an entry written 13 hours ago is removed and the
                // image is compressed again.
                if (cacheTmp == null || System.currentTimeMillis() - cacheTmp.t >= 43_200_000L || TextUtils.isEmpty(
                        cacheTmp.path
                    ) || !File(cacheTmp.path).exists()
                    || File(srcImagesPath[i]).lastModified() > cacheTmp.t
                ) {
                    if (cacheTmp != null) {
                        Logger.debug(
                            "Image2VideoPreTask",
                            "expire,delete compress file"
                        )
                        CacheUtils.removeCache(mContext, CacheUtils.getStringMd5(srcImagesPath[i]))
                    }
                    // Compresses to the request's width and height as JPEG within sizeLimit, then
                    // stores the new file path under the same key with the current time.
                    val compressedImage =
                        Compressor.compress(mContext, srcFile) {
                            addResolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                            addFormat(Bitmap.CompressFormat.JPEG)
                            addSize(aiFaceRequestParam.sizeLimit)
                        }
                    if (i < compressedImages.size) compressedImages[i] = compressedImage // 产生了压缩动作，就以压缩后的文件为主
                    CacheUtils.putCache(
                        mContext, CacheUtils.getStringMd5(srcImagesPath[i]),
                        BaseModel.CacheCompressData(
                            compressedImage.absolutePath,
                            CacheUtils.getStringMd5(srcImagesPath[i]), System.currentTimeMillis()
                        )
                    )
                    Logger.debug(
                        "Image2VideoPreTask",
                        " compress add image path:" + compressedImage.absolutePath + ",md5:" + CacheUtils.getStringMd5(
                            srcImagesPath[i]
                        )
                    )
                } else {
                    Logger.debug("Image2VideoPreTask", "find compress image")
                    if (i < compressedImages.size) compressedImages[i] = File(cacheTmp.path)
                }
            }
            // Checked again because compression can take long, and start3 may have finished the
            // task in the meantime.
            if (maxCount == 8) {
                return@launch
            }
            // The callback may return a replacement path for each index. Only non-empty paths to
            // existing files replace the compressed file, and a null result leaves the list
            // unchanged.
            resultCallback?.checkCache(compressedImages.map { it.absolutePath })
                ?.forEachIndexed { index, path ->
                    if (!TextUtils.isEmpty(path) && File(path).exists()) {
                        compressedImages[index] = File(path)
                    }
                }

            // Each file's upload cache key is its CacheUtils.fileKey plus "_fusion", so the remote
            // URL follows the compressed file rather than the source path.
            val waitList = ArrayList<Pair<String, String>>()
            compressedImages.forEach {
                val md5 = CacheUtils.fileKey(it) +"_fusion"
                val cache =
                    CacheUtils.getCache(
                        mContext,
                        md5,
                        BaseModel.CacheData::class.java
                    )
                // A URL younger than 12 hours is reused; otherwise any stale entry is removed and
                // the file is queued with an empty placeholder URL. For two images where only the
                // second is cached, imageCache gets (k1, "") and (k2, url2), and waitList holds
                // only k1.
                if (cache != null && (System.currentTimeMillis() - cache.t) < 43_200_000L && !TextUtils.isEmpty(
                        cache.url
                    )
                ) {
                    imageCache.add(Pair(md5, cache.url))
                } else {
                    if (cache != null) {
                        CacheUtils.removeCache(mContext, md5)
                    }
                    waitList.add(Pair(md5, it.absolutePath))
                    imageCache.add(Pair(md5, ""))
                }
            }
            maskUrl = null
            maskCache.clear()
            if (waitList.size > 0) {
                val parts = ArrayList<MultipartBody.Part>()
                // Each part is sent in the "files" field and named by its cache key. A
                // NullPointerException from createPart drops that file, and if no parts are left
                // the task fails with 31700.
                for (item in waitList) {
                    try {
                        parts.add(CacheUtils.createPart(item.second, "files", item.first))
                    } catch (e: NullPointerException) {
                        // a file that cannot be packed is skipped
                    }
                }
                if (parts.isEmpty()) {
                    Log.e(
                        TAG,
                        "Image2VideoPreTask::Error! fun->requestAIGC params error, finish"
                    )
                    handleError(31700, "internal error!")
                    return@launch
                }
                // uploading
                maxCount = 2
                stateCallback?.invoke(maxCount, this@Image2VideoPreTask)
                resultCallback?.onUploadStart(srcImagesPath, compressedImages.map { it.absolutePath })
                resultCallback?.reportEvent("AIface_loadingPage_upload")
                // The flow continues in onUploadImageSuccess, or in a failure callback, once the
                // service answers.
                mService.uploadImages(mContext, cacheKey, content, parts)
            } else {
                // all images already uploaded
                maxCount = 3
                stateCallback?.invoke(maxCount, this@Image2VideoPreTask)
                // With every URL already cached, the task moves straight to stage 3 and creates
                // the job here, taking the same steps onUploadImageSuccess takes after an upload.
                resultCallback?.onUploadDone(
                    srcImagesPath,
                    compressedImages.map { it.absolutePath },
                    imageCache.map { it.second })
                val m = maskCache.map { it.second }.getOrNull(0)
                Logger.debug("Image2VideoPreTask", "mask used to create task directly= $m")
                if (!m.isNullOrEmpty()) {
                    this@Image2VideoPreTask.headers.put("maskUrl", m)
                }
                // Only the first image's URL is used to create the task, although every URL is
                // reported above.
                mService.createImage2VideoTask(
                    mContext, cacheKey, content, imageCache.map { it.second }[0]
                )
            }
        }
    }

    override fun startByJobId(jobId: String, progress: Float) {
        TODO("Not yet implemented")
    }

    /**
     * pre task stop
     */
    override fun start3() {
        // Returns at once if the task has already finished, so the repeated calls from handleError
        // and the success paths do nothing after the first.
        if (maxCount == 8) {
            return
        }
        // The service callback and the state listener are dropped before the final state is sent,
        // so this task stops being the service's callback, while stateCallback still receives the
        // 8.
        mService.setCallback(null)
        assignStateListener(null)
        // finished
        maxCount = 8
        stateCallback?.invoke(maxCount, this)
        // Clears per-run data, but maxCount stays 8, which keeps start from running again.
        imageCache.clear()
        maskCache.clear()
        compressedImages.clear()
        lastTime = 0
        uploadCount = 0
        pendingCount = 0
    }

    override fun reset() {

    }

    override fun onUploadFaceFailure(e: Throwable?) {

    }

    /**
     * Code 5000 is retried while retryCount is below 2 and retryEnabled holds: the counter rises
     * and the create-task request is sent again. Every other case calls onError unless
     * needCallback is false, and always ends with start3. For example, starting from retryCount 0,
     * two 5000 errors are retried and the third reaches onError.
     */
    private fun handleError(errorCode: Int, errorMsg: String?, needCallback: Boolean = true) {
        if (errorCode == 5000 && retryCount < 2 && retryEnabled) {
            retryCount++
            mService.createImage2VideoTask(
                mContext, cacheKey, content, imageCache.map { it.second }[0]
            )
            return
        }
        if (needCallback) {
            resultCallback?.onError(errorCode, errorMsg)
        }
        start3()
    }

    override fun onUploadImageFailure(e: Throwable?) {
        val errMsg = e?.message ?: "Unknown"
        resultCallback?.onUploadFailed("AIface_loadingPage_upload_failed", errMsg)
        onNetworkError(e)
    }

    /**
     * A successful upload needs a non-null body whose c is 200 and whose d list of URLs is
     * non-empty.
     */
    override fun onUploadImageSuccess(response: Response<BaseModel.UploadImageResponse>?) {
        if (null != response && null != response.body()) {
            val body = response.body()!!
            if (200 == body.c && !body.d.isNullOrEmpty()) {
                // URLs are assigned in response order, first to empty image slots and then to
                // empty mask slots, and each assigned URL is cached under its key with the current
                // time. URLs beyond the empty slots are ignored. For example, with (k1, "") and
                // (k2, url2) and d = [u1], k1 receives u1.
                for (item in body.d) {
                    val emptyImageIndex = imageCache.indexOfFirst { it.second.isEmpty() }
                    if (emptyImageIndex >= 0) {
                        val key = imageCache[emptyImageIndex].first
                        imageCache[emptyImageIndex] = Pair(key, item)
                        CacheUtils.putCache(
                            mContext, key, BaseModel.CacheData(
                                item, key, System.currentTimeMillis()
                            )
                        )
                    } else {
                        val emptyMaskIndex = maskCache.indexOfFirst { it.second.isEmpty() }
                        if (emptyMaskIndex >= 0) {
                            val key = maskCache[emptyMaskIndex].first
                            maskCache[emptyMaskIndex] = Pair(key, item)
                            Logger.debug("Image2VideoPreTask", "Cache mask, md5= $key , url=$item")
                            CacheUtils.putCache(
                                mContext, key, BaseModel.CacheData(
                                    item, key, System.currentTimeMillis()
                                )
                            )
                        }
                    }
                }
                // upload done
                maxCount = 3
                stateCallback?.invoke(maxCount, this)
                // Reports all URLs, then creates the task from the first one, mirroring what start
                // does when nothing had to be uploaded.
                resultCallback?.onUploadDone(
                    srcImagesPath,
                    compressedImages.map { it.absolutePath },
                    imageCache.map { it.second })

                val m = maskCache.map { it.second }.getOrNull(0)
                Logger.debug("Image2VideoPreTask", "mask used to create task upload done = $m")
                if (!m.isNullOrEmpty()) {
                    this@Image2VideoPreTask.headers.put("maskUrl", m)
                }
                mService.createImage2VideoTask(
                    mContext, cacheKey, content, imageCache.map { it.second }[0]
                )
            } else {
                // Server-side failures are offset by 120000, so a body code of 401 is reported as
                // 120401.
                val errMsg = if (null == body.d) {
                    "code=${body.c}, body.d(url)=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                resultCallback?.onUploadFailed("AIface_loadingPage_upload_failed", errMsg)
                Log.e(TAG, "Image2VideoPreTask::Error! fun->uploadFaceImageSuccess, cause= $errMsg")
                handleError(body.c + 120000, errMsg)
            }

        } else {
            // Transport failures are offset by 110000: an HTTP 500 with no body becomes 110500,
            // and a null response becomes 110000.
            val errId = response?.code() ?: 0
            val errMsg = if (null == response) {
                "response=null"
            } else if (null == response.body()) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }
            resultCallback?.onUploadFailed("AIface_loadingPage_upload_failed",errMsg)
            Log.e(TAG, "Image2VideoPreTask::Error! fun->uploadFaceImageSuccess, case=$errMsg")
            handleError(errId + 110000, errMsg)
        }
    }

    /**
     * A passing check reports the result, calls onFinish and ends the task with start3. A failing
     * check reports its reason through onPictureDetectResult and then stops without onError.
     */
    override fun onPictureDetectSuccess(response: Response<PictureDetectResponse>?) {
        if (null != response && null != response.body()) {
            val body = response.body()!!
            val data = body.d
            if (200 == body.c && null != data) {
                val checkPass = data.checkPass
                val error = "c=200, checkPass=$checkPass, msg=${body.m}${data.reason}"
                if (checkPass) {
                    resultCallback?.onPictureDetectResult(checkPass, -1, "")
                    resultCallback?.onFinish()
                    // Finish & clear
                    start3()
                } else {
                    resultCallback?.onPictureDetectResult(
                        checkPass,
                        data.errorCode ?: -1,
                        data.reason
                    )
                    Log.e(
                        TAG,
                        "Image2VideoPreTask::Error! fun->requestPictureDetectSuccess, cause=$error"
                    )
                    // needCallback is false because onPictureDetectResult has already carried the
                    // reason. The code passed here is always 200, so the 5000 retry path is never
                    // taken.
                    handleError(body.c, data.reason, needCallback = false)
                }
            } else {
                val error = if (null == data) {
                    "code=${body.c}, d=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                Log.e(TAG, "Image2VideoPreTask::Error! fun->getAIGCResultSuccess, cause=$error")
                // Unlike the upload path, codes here are passed on without any offset.
                handleError(body.c, error)
                Log.e(
                    TAG,
                    "Image2VideoPreTask::Error! fun->requestPictureDetectSuccess, cause=$error"
                )
            }
        } else {
            // errCode is 0 for a null response and the HTTP status otherwise.
            val errCode: Int
            val errMsg = when {
                null == response -> {
                    errCode = 0;
                    "response=null"
                }

                null == response.body() -> {
                    errCode = response.code();
                    "body=null, code=${response.code()}, msg=${response.message()}"
                }

                else -> {
                    errCode = response.code();
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            handleError(errCode, errMsg)
            Log.e(
                TAG,
                "Image2VideoPreTask::Error! fun->requestPictureDetectSuccess, cause=$errMsg"
            )
        }
    }

    /**
     * Reports a failed check with code 1 and the exception message, or "Unknown" when there is
     * none. It then ends the task with the code and message that handleNetworkError builds from
     * base 200000.
     */
    override fun onPictureDetectFailure(e: Throwable?) {
        val errMsg = e?.message ?: "Unknown"
        Log.e(
            TAG,
            "Image2VideoPreTask::requestPictureDetectFailure, cause=$errMsg"
        )
        resultCallback?.onPictureDetectResult(false, 1, errMsg)
        val error = handleNetworkError(200000, e)
        handleError(error.code, error.message)
    }

    /**
     * The dance-video, query, cancel and pose callbacks do nothing in this task.
     */
    override fun onDanceVideoCreated(response: Response<DanceVideoResponse>?) {

    }

    override fun onDanceVideoFailure(e: Throwable?) {
    }

    override fun onDanceVideoSuccess(response: Response<DanceVideoResponse>?) {
    }

    override fun onDanceVideoUpdate(response: Response<DanceVideoResponse>?) {
    }

    override fun onQueryDanceVideoFailure(e: Throwable?) {

    }


    override fun onDanceVideoQuerySuccess(response: Response<DanceVideoResponse>?) {
    }


    override fun onCancelDanceVideoFailure(e: Throwable?) {
    }

    override fun onCancelDanceVideoSuccess(response: Response<CancelDanceVideoResponse>?) {
    }


    override fun onCancelPoseSuccess(response: Response<CancelDanceVideoResponse>?) {
    }

    override fun onCancelPoseFailure(e: Throwable?) {
    }

    override fun onPoseSequenceResultSuccess(response: Response<PoseSequenceResultResponse>?) {
    }

    override fun onPoseSequenceResultFailure(e: Throwable?) {
    }


    /**
     * General network errors go through handleNetworkError with base 100000 and then end the task
     * through handleError.
     */
    override fun onNetworkError(e: Throwable?) {
        val error = handleNetworkError(100000, e)
        handleError(error.code, error.message)
    }

    companion object {
        private const val TAG = "Image2VideoPreTask"
    }
}
