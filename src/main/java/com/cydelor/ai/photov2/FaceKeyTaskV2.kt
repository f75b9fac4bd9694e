/*
 * Runs a face-key job end to end: it compresses the chosen photos, uploads any that have no recent
 * cached URL, submits the URL list as a job, then polls for the result until it succeeds, fails or
 * times out. A background coroutine does the compression and caching and then makes the first
 * network call. From there, the server's callbacks on this object drive each next step, and a
 * main-thread handler paces polling with MSG_QUERY and fake progress with MSG_TICK. maxCount holds
 * the stage throughout (1 compressing, 2 uploading, 3 files ready, 4 submitted, 7 reset, 8 torn
 * down), and every path ends in start3.
 */
package com.cydelor.ai.photov2

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.base.TaskError
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.makeupTask.PictureDetectResponse
import com.cydelor.ai.photo.AiPhotoResult
import com.cydelor.ai.photo.CreateModelResult
import com.cydelor.ai.photo.CreateModelResultList
import com.cydelor.ai.photo.FaceKeyTaskBean
import com.cydelor.ai.photo.StringResponse
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils
import status.AiPhotoStatus
import java.io.File

/**
 * Acts as both the task and the server callback: start registers it with setCallback(this), and
 * start3 unregisters it.
 */
class FaceKeyTaskV2(private val mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {

    /**
     * MSG_TICK drives the progress animation and MSG_QUERY drives result polling; both go through
     * mainHandler into onMessage.
     */
    companion object {
        private const val TAG = "CheckPhotoTask"
        private const val MSG_TICK = 100
        private const val MSG_QUERY = 101
        /**
         * The poll period is set once, on the first accepted submission.
         */
        private const val MIN_POLL_PERIOD_MS: Long = 3000
        /**
         * Base error code for network failures: submit failures use 1× (100000) and result-query
         * failures use 2× (200000).
         */
        private const val NETWORK_ERROR = 100000
        /**
         * Ten minutes in milliseconds, measured from lastRequestTime.
         */
        private const val TASK_TIMEOUT = 600000
    }

    /**
     * Holds one entry per compressed image, in order: the fusion cache key, the uploaded URL
     * (empty until known) and a flag that the code shown here always sets to true.
     */
    private var imageResults: MutableList<Triple<String, String, Boolean>> = mutableListOf()

    /**
     * Set only by configure, so configure must run before start or getFaceInfo, or the first
     * mService access throws.
     */
    private lateinit var mService: AiPhotoServer

    private var stage3: Int = 0

    private var faceInfoRequest: Boolean = false

    /**
     * Stays 0 until a submission is accepted; onFaceKeyResponse uses 0 to tell that the tick and
     * poll loops have not started yet.
     */
    private var pollIntervalMs: Long = 0

    /**
     * Holds a parked poll that is stored while isPaused is true.
     */
    private var pendingSubmit: Runnable? = null

    private var errorCount: Int = 0

    /**
     * Set when the server accepts the job; MSG_QUERY compares against it to enforce timeoutMs.
     */
    private var lastRequestTime: Long = 0

    /**
     * Receives every maxCount change together with this task, from whichever thread made the
     * change.
     */
    var statusListener: ((Int, FaceKeyTaskV2) -> Unit)? = null

    // While set, handler work is parked in the pending runnables instead of running
    private var isPaused: Boolean = false

    /**
     * Holds a parked progress tick; progressMax is the ceiling that fake progress climbs to (90 by
     * default, 95 after configure).
     */
    private var pendingProgress: Runnable? = null
    private var progressMax: Int = 90

    /**
     * max 600s
     */
    private val timeoutMs: Long = TASK_TIMEOUT.toLong()

    /**
     * Records the progress value reached when the result arrives, just before progress jumps to
     * 100.
     */
    private var progressSnapshot: Float = 0f

    /**
     * Validates the input and then runs the whole pipeline on Dispatchers.Default, so it returns
     * before compression starts. Results reach the listeners from background threads and from
     * server callbacks.
     */
    override fun start(aiFaceRequestParam: AiFaceRequestParam) {
        // Within this class maxCount is never lowered back to 0, so each instance can start only
        // once.
        if (maxCount > 0) {
            return // Already started
        }
        val srcList = aiFaceRequestParam.imagePaths
        val param = aiFaceRequestParam.params
        // A null or empty path list or parameter map fails with 31802; any missing file fails with
        // 31500, and nothing further runs.
        if (srcList.isNullOrEmpty() || param.isNullOrEmpty()) {
            handleError(31802, "invalid parameter")
            return
        }
        for (path in srcList) {
            if (!File(path).exists()) {
                handleError(31500, "invalid parameter")
                return
            }
        }
        paused = false
        srcImagesPath.clear()
        srcImagesPath.addAll(srcList)
        mService.setCallback(this)
        // compress
        compressedImages.clear()
        // The lambda reads the shared compressedImages list, which start3 clears; a cancel while
        // compressing ends the coroutine.
        CoroutineScope(Dispatchers.Default).launch {
            for (it in srcImagesPath.indices) {
                compressedImages.add(File(srcImagesPath[it]))
            }
            // Stage 1 (compressing) is reported before any work, so listeners can show the state
            // at once.
            maxCount = 1
            statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
            stateListener?.onCompressing()
            // reset (7) and start3 (8) set maxCount from another thread; this check and the one
            // after compression are the only places where the coroutine stops early.
            if (maxCount >= 7) {
                return@launch //return if task is canceled
            }
            try {
            // Each source path keys a compression cache entry by the MD5 of its path string, so
            // the same path reuses its compressed file.
            for (i in 0..compressedImages.size - 1) {
                if (!FileUtils.exists(compressedImages[i])) {
                    handleError(31600, "file does not exist!")
                    return@launch
                }
                //compress cache
                val compressCache =
                    CacheUtils.get(
                        mContext,
                        CacheUtils.getStringMd5(srcImagesPath[i]),
                        BaseModel.CacheCompressData::class.java
                    )
                if (compressCache != null) {
                    Logger.debug(
                        TAG,
                        " compress has cache:" + compressCache.path + ",md5:" + CacheUtils.getStringMd5(srcImagesPath[i])
                    )
                    if (File(compressCache.path).exists()) {
                        Logger.debug(TAG, " compress file is exists：" + compressCache.path)
                    } else {
                        Logger.debug(TAG, " compress file not found：" + compressCache.path)
                    }
                } else {
                    Logger.debug(
                        TAG,
                        " compress no cache:,md5:" + CacheUtils.getStringMd5(srcImagesPath[i])
                    )
                }

                //12 hours cache
                if (compressCache == null || (System.currentTimeMillis() - compressCache.t) >= 12 * 60 * 60 * 1000 || TextUtils.isEmpty(
                        compressCache.path
                    ) || !File(compressCache.path).exists()
                    || File(srcImagesPath[i]).lastModified() > compressCache.t
                ) {
                    // An entry is rebuilt when it is missing, at least 12 hours old (43,200,000
                    // ms), has an empty path, points at a deleted file or is older than the source
                    // file. A stale entry is removed before the new one is written under the same
                    // key.
                    if (compressCache != null) {
                        Logger.debug(TAG, "expire,delete compress file")
                        CacheUtils.remove(
                            mContext,
                            CacheUtils.getStringMd5(srcImagesPath[i])
                        )
                    }
                    //compressCache expire,create
                    compressedImages[i] = Compressor.compress(mContext, compressedImages[i]) {
                        addResolution(
                            aiFaceRequestParam.width,
                            aiFaceRequestParam.height
                        )
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(aiFaceRequestParam.sizeLimit)
                    }
                    //save compressCache
                    CacheUtils.put(
                        mContext,
                        CacheUtils.getStringMd5(srcImagesPath[i]),
                        BaseModel.CacheCompressData(
                            compressedImages[i].absolutePath,
                            CacheUtils.getStringMd5(srcImagesPath[i]),
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(
                        TAG,
                        " compress add image path:" + compressedImages[i].absolutePath + ",md5:" + CacheUtils.getStringMd5(
                            srcImagesPath[i]
                        )
                    )
                } else {
                    Logger.debug(TAG, "find compress image")
                    // On a cache hit the stored compressed file replaces the source file at the
                    // same index, with no recompression.
                    compressedImages[i] = File(compressCache.path)
                }
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }
            // Second cancel check, after the slow compression loop.
            if (maxCount >= 7) {
                return@launch //return if task is canceled
            }

            // replace compressed image path with fusion path
            val translatePaths =
                stateListener?.resolveCachedPaths(compressedImages.map { it.absolutePath });
            // The listener may return replacement paths by index. A replacement is used only when
            // it is non-empty and the file exists; otherwise the compressed file stays.
            translatePaths?.let {
                for (i in translatePaths.indices) {
                    if (!TextUtils.isEmpty(translatePaths[i])) {
                        val file = File(translatePaths[i])
                        if (file.exists()) {
                            compressedImages[i] = file
                        }
                    }
                }
            }

            // Collects the images that still need uploading, as (fusion key, path) pairs; images
            // with a fresh cached URL skip the upload.
            val parts: MutableList<Pair<String, String>> = ArrayList()
            for (f in compressedImages) {
                // The fusion cache is keyed by the file, not the source path, so a replaced file
                // from resolveCachedPaths gets its own URL cache.
                val fKey = CacheUtils.fileKey(f) + "_fusion"
                val cacheData = CacheUtils.get(mContext, fKey, BaseModel.CacheData::class.java)
                // The same 12-hour rule applies to URLs: an entry that is missing, expired or has
                // an empty URL is queued for upload and recorded with an empty URL, which
                // onUploadResponse later fills.
                if (cacheData == null || (System.currentTimeMillis() - cacheData.t) >= 12 * 60 * 60 * 1000 || TextUtils.isEmpty(
                        cacheData.url
                    )
                ) {
                    if (cacheData != null) {
                        CacheUtils.remove(mContext, fKey)
                    }
                    // add item for upload
                    parts.add(Pair(fKey, f.absolutePath))
                    imageResults.add(Triple(fKey, "", true))
                } else {
                    imageResults.add(Triple(fKey, cacheData.url, true))
                }
            }

            // If at least one image needs uploading, the flow goes upload → onUploadResponse →
            // submit; if every URL is cached, it submits directly.
            if (parts.size > 0) {
                val multiPlayParts: MutableList<MultipartBody.Part> = ArrayList()
                for (part in parts) {
                    // A part whose creation throws NullPointerException is left out of the upload,
                    // but its entry in imageResults keeps an empty URL.
                    try {
                        val multiPartFile = CacheUtils.createPart(
                            part.second,
                            "files", part.first
                        )
                        multiPlayParts.add(multiPartFile)
                    } catch (e: NullPointerException) {
                    }
                }
                // If every part was left out, nothing can be uploaded, so the task fails with
                // 31700 and tears down.
                if (multiPlayParts.isEmpty()) {
                    Log.e(TAG, "$TAG::Error! fun->requestFaceKey params error, finish")
                    handleError(31700, "internal error!")
                    return@launch
                }

                // Stage 2 (uploading); the reply arrives in onUploadResponse.
                maxCount = 2
                statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
                stateListener?.onFilesSelected(srcImagesPath, compressedImages.map { it.absolutePath })
                stateListener?.onEvent("AIface_loadingPage_upload")
                mService.uploadImages(mContext, cacheKey, content, multiPlayParts)

            } else {
                // Stage 3 (files ready): all URLs came from the cache, so the job is submitted at
                // once with the request's own params; the reply arrives in onFaceKeyResponse.
                maxCount = 3
                statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
                stateListener?.onFilesReady(srcImagesPath,
                    compressedImages.map { it.absolutePath },
                    imageResults.map { it.second })
                mService.requestFaceKeyTask(
                    mContext,
                    cacheKey,
                    content,
                    imageResults.map { it.second },
                    aiFaceRequestParam.params
                )
            }
        }
    }

    /**
     * Runs the same compress, cache and upload pipeline as start, but with explicit size limits,
     * no input validation and no once-only guard. It clears the earlier image lists first, so a
     * second call starts from fresh lists.
     */
    fun getFaceInfo(srcImagesPath: List<String>, width: Int, height: Int, sizeLimit: Long) {
        compressedImages.clear()
        imageResults.clear()
        faceInfoRequest = true
        mService.setCallback(this)
        CoroutineScope(Dispatchers.Default).launch {
            // The paths passed in are used for cache keys and file lookups, while the listeners
            // still receive the field srcImagesPath.
            for (it in srcImagesPath.indices) {
                compressedImages.add(File(srcImagesPath[it]))
            }
            maxCount = 1
            statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
            stateListener?.onCompressing()
            if (maxCount >= 7) {
                return@launch //return if task is canceled
            }

            try {
            for (i in 0..compressedImages.size - 1) {
                if (!FileUtils.exists(compressedImages[i])) {
                    handleError(31600, "file does not exist!")
                    return@launch
                }
                //compress cache
                val compressCache =
                    CacheUtils.get(
                        mContext,
                        CacheUtils.getStringMd5(srcImagesPath[i]),
                        BaseModel.CacheCompressData::class.java
                    )
                if (compressCache != null) {
                    Logger.debug(
                        TAG,
                        " compress has cache:" + compressCache.path + ",md5:" + CacheUtils.getStringMd5(srcImagesPath[i])
                    )
                    if (File(compressCache.path).exists()) {
                        Logger.debug(TAG, " compress file is exists：" + compressCache.path)
                    } else {
                        Logger.debug(TAG, " compress file not found：" + compressCache.path)
                    }
                } else {
                    Logger.debug(
                        TAG,
                        " compress no cache:,md5:" + CacheUtils.getStringMd5(srcImagesPath[i])
                    )
                }

                //12 hours cache
                if (compressCache == null || (System.currentTimeMillis() - compressCache.t) >= 12 * 60 * 60 * 1000 || TextUtils.isEmpty(
                        compressCache.path
                    ) || !File(compressCache.path).exists()
                    || File(srcImagesPath[i]).lastModified() > compressCache.t
                ) {
                    if (compressCache != null) {
                        Logger.debug(TAG, "expire,delete compress file")
                        CacheUtils.remove(
                            mContext,
                            CacheUtils.getStringMd5(srcImagesPath[i])
                        )
                    }
                    //compressCache expire,create
                    compressedImages[i] = Compressor.compress(mContext, compressedImages[i]) {
                        addResolution(width, height)
                        addFormat(Bitmap.CompressFormat.JPEG)
                        addSize(sizeLimit)
                    }
                    //save compressCache
                    CacheUtils.put(
                        mContext,
                        CacheUtils.getStringMd5(srcImagesPath[i]),
                        BaseModel.CacheCompressData(
                            compressedImages[i].absolutePath,
                            CacheUtils.getStringMd5(srcImagesPath[i]),
                            System.currentTimeMillis()
                        )
                    )
                    Logger.debug(
                        TAG,
                        " compress add image path:" + compressedImages[i].absolutePath + ",md5:" + CacheUtils.getStringMd5(
                            srcImagesPath[i]
                        )
                    )
                } else {
                    Logger.debug(TAG, "find compress image")
                    compressedImages[i] = File(compressCache.path)
                }
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }
            if (maxCount >= 7) {
                return@launch //return if task is canceled
            }

            // replace compressed image path with fusion path
            val translatePaths =
                stateListener?.resolveCachedPaths(compressedImages.map { it.absolutePath })
            translatePaths?.let {
                for (i in translatePaths.indices) {
                    if (!TextUtils.isEmpty(translatePaths[i])) {
                        val file = File(translatePaths[i])
                        if (file.exists()) {
                            compressedImages[i] = file
                        }
                    }
                }
            }

            val parts: MutableList<Pair<String, String>> = ArrayList()
            for (f in compressedImages) {
                val fKey = CacheUtils.fileKey(f) + "_fusion"
                val cacheData = CacheUtils.get(mContext, fKey, BaseModel.CacheData::class.java)
                if (cacheData == null || (System.currentTimeMillis() - cacheData.t) >= 12 * 60 * 60 * 1000 || TextUtils.isEmpty(
                        cacheData.url
                    )
                ) {
                    if (cacheData != null) {
                        CacheUtils.remove(mContext, fKey)
                    }
                    // add item for upload
                    parts.add(Pair(fKey, f.absolutePath))
                    imageResults.add(Triple(fKey, "", true))
                } else {
                    imageResults.add(Triple(fKey, cacheData.url, true))
                }
            }

            // When an upload is needed, onUploadResponse later continues with requestFaceInfo.
            if (parts.size > 0) {
                val multiPlayParts: MutableList<MultipartBody.Part> = ArrayList()
                for (part in parts) {
                    try {
                        val multiPartFile = CacheUtils.createPart(
                            part.second,
                            "files", part.first
                        )
                        multiPlayParts.add(multiPartFile)
                    } catch (e: NullPointerException) {
                    }
                }
                if (multiPlayParts.isEmpty()) {
                    Log.e(TAG, "$TAG::Error! fun->requestFaceKey params error, finish")
                    handleError(31700, "internal error!")
                    return@launch
                }

                maxCount = 2
                statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
                stateListener?.onFilesSelected(srcImagesPath, compressedImages.map { it.absolutePath })
                stateListener?.onEvent("AIface_loadingPage_upload")
                mService.uploadImages(mContext, cacheKey, content, multiPlayParts)

            } else {
                maxCount = 3
                statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
                stateListener?.onFilesReady(srcImagesPath,
                    compressedImages.map { it.absolutePath },
                    imageResults.map { it.second })
                // When every URL is cached, face info is requested directly with the cached URLs.
                mService.requestFaceInfo(
                    mContext,
                    cacheKey,
                    imageResults.map { it.second },
                    content
                )
            }
        }
    }

    /**
     * Fixed type identifier for this task kind.
     */
    override val taskType: Int
        get() = 7

    override fun startByJobId(jobId: String, durationS: Float) {
        TODO("Not yet implemented")
    }

    override fun onCreateModelResponse(response: Response<CreateModelResult>?) {
    }

    override fun onCreateModelFailure(t: Throwable?) {
    }

    /**
     * Routes every failure; code 5000 is the only retryable code. reason is the code offset by
     * 3000000, for example 31802 becomes 3031802.
     */
    private fun handleError(code: Int, message: String) {
        val map = HashMap<String, String>()
        map["reason"] = (code + 3000000).toString()
        map["errorMsg"] = message + ""

        // A 5000 is retried only after submission (isEnabled is set in onFaceKeyResponse) and
        // while mode is below 2. Polling is resent after 1000 ms, so there are at most two retries
        // before the error is reported.
        if (code == 5000) {
            if (mode < 2 && isEnabled) {
                // retry
                mainHandler.removeMessages(MSG_QUERY)
                mainHandler.sendEmptyMessageDelayed(MSG_QUERY, 1000)
                // mode goes back to 0 on any 200 result response, so the retry limit counts
                // consecutive failures only.
                mode++
            } else {
                mainHandler.removeMessages(MSG_TICK)
                mainHandler.removeMessages(MSG_QUERY)
                stateListener?.onError(code, message)
                // Every non-retried error reports onError first and then tears down with start3,
                // which clears stateListener; reversing these two calls would drop the error
                // callback.
                start3()
            }
        } else {
            mainHandler.removeMessages(MSG_TICK)
            mainHandler.removeMessages(MSG_QUERY)
            stateListener?.onError(code, message)
            start3()
        }
    }

    override fun onStringResponse(response: Response<StringResponse>?) {
    }

    override fun onStringResponseFailure(t: Throwable?) {
    }

    /**
     * Upload reply handler: it checks the HTTP and body status, fills in the URLs, caches them and
     * submits the job.
     */
    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (body == null) {
            var errorCode = 0
            val errorMsg: String
            if (response == null) {
                errorMsg = "response=null"
            } else if (response.body() == null) {
                errorCode = response.code()
                errorMsg = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                errorCode = response.code()
                errorMsg = "code=${response.code()}, msg=${response.message()}"
            }
            stateListener?.onFailureEvent(
                "AIface_loadingPage_upload_failed",
                errorMsg
            )
            Log.e(TAG, "$TAG::Error! fun->uploadFaceImageSuccess, case=$errorMsg")
            // HTTP-level failures are offset by 110000, so an HTTP 500 becomes 110500 and a null
            // response becomes 110000.
            handleError(errorCode + 110000, errorMsg)
            return
        }
        // Body-level failures are offset by 120000 and use the server's own code, so c=401 becomes
        // 120401.
        if (body.c != 200 || body.d.isNullOrEmpty()) {
            val errorMsg = if (body.d == null) {
                "code=${body.c}, body.d(url)=null, msg=${body.m}"
            } else {
                "code=${body.c}, msg=${body.m}"
            }
            stateListener?.onFailureEvent(
                "AIface_loadingPage_upload_failed",
                errorMsg
            )
            Log.e(TAG, "$TAG::Error! fun->uploadFaceImageSuccess, cause= $errorMsg")
            handleError(body.c + 120000, errorMsg)
            return
        }

        // Returned URLs fill the empty slots in order. For example, entries [A:"", B:cached, C:""]
        // with d=[u1,u2] give A=u1 and C=u2; each new URL is cached with a fresh timestamp for
        // 12-hour reuse.
        for (i in body.d) {
            for (d in 0..imageResults.size - 1) {
                if (TextUtils.isEmpty(imageResults[d].second)) {
                    imageResults.set(d, Triple(imageResults[d].first, i, true))
                    CacheUtils.put(
                        mContext,
                        imageResults[d].first,
                        BaseModel.CacheData(i, imageResults[d].first, System.currentTimeMillis())
                    )
                    break
                }
            }
        }
        // Stage 3 (files ready); here the job is submitted with the configured headers map as its
        // parameters, or face info is requested when getFaceInfo started the flow.
        maxCount = 3
        statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
        stateListener?.onFilesReady(
            srcImagesPath,
            compressedImages.map { it.absolutePath },
            imageResults.map { it.second })
        if (faceInfoRequest) {
            mService.requestFaceInfo(mContext, cacheKey, imageResults.map { it.second }, content)
            return
        }
        mService.requestFaceKeyTask(
            mContext,
            cacheKey,
            content,
            imageResults.map { it.second },
            headers
        )
    }

    /**
     * Submit reply handler: on success it stores the job id in requestId and starts the tick and
     * poll loops.
     */
    override fun onFaceKeyResponse(response: Response<FaceKeyTaskBean>?) {
        // Once stage 4 or later is reached, further submit replies are ignored, so a duplicate or
        // late reply cannot restart polling.
        if (maxCount >= 4) {
            return
        }
        val body = response?.body()
        if (body != null) {
            if (body.c == 200 && !TextUtils.isEmpty(body.d)) {
                lastRequestTime = System.currentTimeMillis()
                // The second null check guards against the job id being lost on assignment to the
                // base-class property, even though body.d was checked as non-empty.
                requestId = body.d;
                if (requestId == null) {
                    return
                }
                // isEnabled makes later 5000 errors retryable in handleError.
                isEnabled = true
                maxCount = 4
                statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
                stateListener?.onSubmitted(this@FaceKeyTaskV2)

                // Start polling
                if (pollIntervalMs == 0L) {
                    // On the first submission the period is set to 3000 ms, and both the progress
                    // tick and the first poll are queued; if the period was already set, only a
                    // poll is queued.
                    setPollInterval(MIN_POLL_PERIOD_MS)
                    mainHandler.sendEmptyMessageDelayed(
                        MSG_TICK,
                        pollIntervalMs
                    )
                    mainHandler.sendEmptyMessageDelayed(
                        MSG_QUERY,
                        pollIntervalMs
                    )
                } else {
                    mainHandler.sendEmptyMessageDelayed(
                        MSG_QUERY,
                        pollIntervalMs
                    )
                }
            } else {
                val errorMsg = if (body.d == null) {
                    "code=${body.c}, jobId=null, msg=${body.m}"
                } else {
                    "code=${body.c}, jobId=${body.d}, msg=${body.m}"
                }
                Log.e(TAG, "$TAG::Error! fun->requestFaceKeySuccess, cause=$errorMsg")
                // A rejected submission is offset by 220000; for example c=500 becomes 220500.
                handleError(body.c + 220000, errorMsg)
            }
            return
        }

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
        Log.e(TAG, "$TAG::Error! fun->requestFaceKeySuccess, case=$errorMsg")
        // An HTTP-level submit failure is offset by 210000.
        handleError(errorCode + 210000, errorMsg)
    }

    override fun onFaceKeyFailure(t: Throwable?) {
        Log.e(TAG, "$TAG::Error! fun->requestFaceKeyFailure, throwable = $t")
        // handleNetworkError turns the throwable into a TaskError, using 100000 as its base code.
        val error: TaskError = handleNetworkError(NETWORK_ERROR * 1, t)
        handleError(error.code, error.message)
    }

    override fun onFaceKeyStatus(response: Response<AiPhotoResult>?) {
    }

    override fun onAiPhotoResponse(response: Response<AiPhotoResult>?) {
    }

    override fun onAiPhotoFailure(t: Throwable?) {
    }

    /**
     * Poll result handler: status success delivers the check result and finishes, failed, closed
     * and timeout report errors, and any other status schedules the next poll.
     */
    override fun onAiPhotoResultResponse(response: Response<FaceKeyResultBeanV2>?) {
        val body = response?.body()
        if (body != null) {
            if (body.c == 200 && body.d != null) {
                // Any well-formed 200 reply resets the consecutive retry counter used by
                // handleError.
                mode = 0
                val bodyMsg =
                    "c=200, status=${body.d.status}, msg=${body.m}"
                if (body.d.status == AiPhotoStatus.success) {
                    // Stops the progress animation so it cannot overwrite the final 100.
                    mainHandler.removeMessages(MSG_TICK)
                    progressSnapshot = progress
                    Log.d(TAG, "$TAG::getAiPhotoResultSuccess loraId = $body.d[0].loraId")
                    val faceKeyTaskBean: FaceKeyResultDataV2 = body.d
                    // Builds one bean per source path, pairing it with the URL at the same index
                    // in imageResults; this relies on both lists having the same length and order.
                    val beanList: MutableList<AiPhotoCheckBeanV2> = mutableListOf()
                    //make list
                    for (it in srcImagesPath.indices) {
                        beanList.add(
                            AiPhotoCheckBeanV2(
                                srcImagesPath[it],
                                imageResults[it].second,
                                true
                            )
                        )
                    }
                    if (imageResults.size > 0) {
                        for (i in 0 until imageResults.size) {
                            // Each errPic entry whose originImageUrl equals an image's uploaded
                            // URL marks that image as failed and records its error code.
                            faceKeyTaskBean.errPic?.forEach {
                                if (it.originImageUrl == beanList[i].url) {
                                    beanList[i].success = false
                                    beanList[i].errorCode = it.errCode
                                }
                            }
                        }
                    }
                    (stateListener)?.onCheckResult(
                        AiPhotoCheckResultV2(
                            beanList,
                            faceKeyTaskBean.roopImage ?: "",
                            faceKeyTaskBean.gender ?: "",
                            faceKeyTaskBean.roopImageName,
                            faceKeyTaskBean.roopImageLocation
                        )
                    )
                    // The order matters: the result, the progress of 100 and onFinish all go out
                    // before start3, which clears stateListener.
                    progress = 100f
                    stateListener?.onProgress(progress)
                    (stateListener)?.onFinish()
                    this@FaceKeyTaskV2.start3()
                } else if (body.d.status == AiPhotoStatus.failed) {
                    Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$bodyMsg")
                    // Clears both pending loops before reporting, so no further poll runs.
                    mainHandler.removeCallbacksAndMessages(null)
                    handleError(323000, body.d.reason)
                } else if (body.d.status == AiPhotoStatus.closed ||
                    body.d.status == AiPhotoStatus.timeout
                ) {
                    Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$bodyMsg")
                    // Closed and timeout statuses also clear all pending handler work before
                    // reporting.
                    mainHandler.removeCallbacksAndMessages(null)
                    handleError(-8, bodyMsg)
                    handleError(323100, "任务关闭或超时")
                } else {
                    Log.d(TAG, "$TAG::getAiPhotoResultSuccess, result = $bodyMsg")
                    // Any other status is treated as still running; the pending poll is replaced,
                    // so only one is ever queued.
                    mainHandler.removeMessages(MSG_QUERY)
                    mainHandler.sendEmptyMessageDelayed(
                        MSG_QUERY,
                        pollIntervalMs
                    )
                }
            } else {
                val bodyMsg = if (body.d == null) {
                    "code=${body.c}, d=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$bodyMsg")
                // A non-200 or empty reply is offset by 320000 and is not retried.
                handleError(body.c + 320000, bodyMsg)
            }
        } else {
            val bodyMsg: String;
            var errorCode = 0
            if (response == null) {
                bodyMsg = "response=null"
            } else if (response.body() == null) {
                errorCode = response.code()
                bodyMsg = "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                errorCode = response.code()
                bodyMsg = "code=${response.code()}, msg=${response.message()}"
            }
            Log.e(TAG, "$TAG::Error! fun->getAiPhotoResultSuccess, cause=$bodyMsg")
            // A reply with no body is mapped to 5000, so the poll is retried up to the limit in
            // handleError.
            handleError(5000, bodyMsg)
        }
    }

    /**
     * Query errors with a throwable are also mapped to 5000 and retried.
     */
    override fun onAiPhotoResultError(t: Throwable?) {
        val errorMsg = t?.message ?: "Unknown"
        Log.e(TAG, "$TAG::getAiPhotoResultFailure, cause=$errorMsg")
        handleError(5000, errorMsg)
    }

    /**
     * handleNetworkError builds this error using 200000 as its base code.
     */
    override fun onAiPhotoResultFailure(t: Throwable?) {
        Log.e(TAG, "$TAG::Error! fun->requestFaceKeyFailure, throwable = $t")
        val error: TaskError = handleNetworkError(NETWORK_ERROR * 2, t)
        handleError(error.code, error.message)
    }

    /**
     * Face-info failures are also mapped to the retryable 5000.
     */
    override fun onFaceInfoFailureMessage(t: Throwable?) {
        val throwMsg: String = t?.message ?: "Unknown"
        Log.e(TAG, "$TAG::getFaceInfoFailure, cause=$throwMsg")
        handleError(5000, throwMsg)
    }

    /**
     * On a 200 body the detect data is passed to the listener; otherwise the failure is reported
     * as 5000 with the server message, or an empty message.
     */
    override fun onPictureDetectResponse(response: Response<PictureDetectResponse>?) {
        val isSuccess = response != null && response.body() != null && response.body()?.c == 200
        if (isSuccess) {
            (stateListener)?.onDetectResult(response!!.body()!!.d!!)
        } else {
            val bodyMsg = response?.body()?.m ?: ""
            handleError(5000, bodyMsg)
        }
    }

    override fun onPictureDetectRaw(response: Response<com.cydelor.ai.photo.PictureDetectResponse>?) {
    }

    override fun onPictureDetectFailure(t: Throwable?) {
    }

    override fun onCreateModelListResponse(response: Response<CreateModelResultList>?) {
    }

    override fun onFaceInfoFailure(t: Throwable?) {
    }

    override fun onStartFailure(t: Throwable?) {
    }

    /**
     * Handles handler messages on the main thread. While isPaused is true, work is stored as a
     * single pending runnable, and a newer one replaces the older.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            MSG_TICK -> {
                if (isPaused) {
                    val task = Runnable {
                        advanceProgress()
                    }
                    pendingProgress = task
                } else {
                    advanceProgress()
                }
            }

            // Each poll first checks the ten-minute limit. For example, with lastRequestTime at 0
            // s, a poll at 601 s fails with 32900.
            MSG_QUERY -> if (System.currentTimeMillis() - lastRequestTime > timeoutMs) {
                // reset clears the handler and moves to stage 7, and then handleError tears down
                // to stage 8.
                reset()
                handleError(32900, "timeout")
            } else {
                if (isPaused) {
                    pendingSubmit = Runnable {
                        queryResult()
                    }
                } else {
                    queryResult()
                }
            }
        }
    }

    /**
     * Clears every queued message. maxCount is raised to 7 but never lowered, so a task already at
     * stage 8 stays there.
     */
    override fun reset() {
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount < 7) {
            maxCount = 7
            statusListener?.invoke(maxCount, this@FaceKeyTaskV2)
        }
    }

    // Cancel immediately
    override fun start3() {
        // Teardown runs only once; later calls return at once because stage 8 is final.
        if (maxCount == 8) {
            return
        }
        // Removes queued ticks and polls and drops parked runnables, so nothing runs after
        // teardown.
        mainHandler.removeCallbacksAndMessages(null)
        pendingSubmit = null
        pendingProgress = null
        // Unregistering first means server replies that arrive later no longer reach this task;
        // nulling stateListener silences every later listener call.
        mService.setCallback(null)
        stateListener = null

        // statusListener is kept, so it still receives the stage 8 notice.
        maxCount = 8
        statusListener?.invoke(maxCount, this@FaceKeyTaskV2)

        imageResults.clear()
        compressedImages.clear()
        lastRequestTime = 0
        errorCount = 0
        stage3 = 0
    }

    /**
     * Sends one status query for the current job. It does nothing without a requestId or cacheKey,
     * or when content is null.
     */
    private fun queryResult() {
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(cacheKey)) {
            return
        }
        content?.let {
            mService.queryFaceKeyTask(
                mContext,
                cacheKey,
                requestId!!,
                it
            )
        }
    }

    /**
     * Set poll interval.
     */
    private fun setPollInterval(value: Long) {
        // The new period is also reported to the listener.
        pollIntervalMs = value
        (stateListener)?.onPollInterval(value)
    }

    /**
     * Fake progress: each tick adds 0.2. With a 3000 ms period and progressMax 95, the delay is
     * 3000/95/5, which integer division makes 6 ms, so 475 ticks take progress from 0 to 95 in
     * about 2.9 s.
     */
    private fun advanceProgress() {
        progress += 0.2f
        stateListener?.onProgress(progress);

        // Ticking stops once progress reaches progressMax; only the final result sets it to 100.
        if (progress < progressMax) {
            mainHandler.sendEmptyMessageDelayed(
                MSG_TICK,
                pollIntervalMs / progressMax / 5
            )
        }
    }

    /**
     * Must be called before start or getFaceInfo. It stores the server and maps each argument onto
     * a base-class field: params becomes headers, templateId becomes resultUrl, userid becomes
     * cacheKey, userLevel becomes retryCount, signKey becomes content and token becomes traceId.
     */
    fun configure(
        service: AiPhotoServer, templateId: String?,
        params: HashMap<String, String>, userid: String,
        signKey: String, userLevel: Int, token: String
    ) {
        mService = service
        headers = params
        resultUrl = templateId
        cacheKey = userid
        retryCount = userLevel
        // Raises the fake-progress ceiling from the default 90 to 95.
        progressMax = 95
        content = signKey
        traceId = token
    }
}
