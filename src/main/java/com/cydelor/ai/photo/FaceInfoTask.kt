/*
 * Runs one face-info job: it checks the image paths, compresses each image on an IO coroutine,
 * reuses cached upload URLs or uploads the images, and then asks the service for face info.
 * Progress through the job is kept in maxCount: 1 while compressing, 2 while uploading, 3 while
 * face info is requested, 7 after reset and 8 after start3. Each change of maxCount is reported
 * through callback. Service results come back through the AiPhotoCallback overrides, and
 * onUploadResponse fills in the pending URLs before it moves on to getFaceInfo. Every failure goes
 * through handleError, which reports to the task listener and may tear the job down with start3.
 * configure must run before submit, and mainHandler messages 100 (progress tick) and 101 (retry)
 * are handled in onMessage.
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
 * Acts as its own service listener: submit registers it with mService.setListener(this), and
 * start3 unregisters it with setListener(null).
 */
class FaceInfoTask(mContext: Context) : BaseFaceTask(mContext), AiPhotoCallback {

    private val appContext: Context = mContext

    /**
     * Assigned only in configure, so a submit that passes validation before configure throws
     * UninitializedPropertyAccessException at mService.setListener.
     */
    private lateinit var mService: AiPhotoServer
    private var retryCount2 = 0
    private var stepIndex = 0

    /**
     * Spaces the progress ticks in advanceProgress, so progress reaches maxProgress after roughly
     * this many milliseconds.
     */
    private var totalDuration: Long = 0L

    /**
     * Reference point for the timeout checked on message 101; start3 sets it back to 0.
     */
    private var startTime: Long = 0L
    /**
     * Receives the new maxCount stage and this task. The calls for stages 1, 2 and 3 made from
     * submit run on the Dispatchers.IO coroutine, not the main thread.
     */
    var callback: ((Int, FaceInfoTask) -> Unit)? = null
    /**
     * While true, onMessage stores the pending work as a Runnable instead of running it at once.
     */
    private var paused = false
    private var retryRunnable: Runnable? = null
    private var progressRunnable: Runnable? = null
    /**
     * 600000 ms is ten minutes.
     */
    private val timeoutMillis = 600000L

    /**
     * One entry per image whose URL is cached or whose upload part could be built, in
     * compressedImages order: the upload cache key, the URL (an empty
     * string while the upload is pending) and true. getFaceInfo receives the URLs in this same
     * order.
     */
    private val uploadedUrls = ArrayList<Triple<String, String, Boolean>>()
    private val srcImagesPath = ArrayList<String>()
    private val compressedImages = java.util.concurrent.CopyOnWriteArrayList<File>()

    /**
     * advanceProgress stops re-posting message 100 once progress reaches this value; configure
     * raises it to 95.
     */
    private var maxProgress = 90
    private fun handleError(code: Int, msg: String) {
        val assignment = HashMap<String, String>().apply {
            this["reason"] = (3000000 + code).toString()
            this["errorMsg"] = msg
        }
        // Code 5000 is the only retryable code. With mMode at 0, the first two such errors each
        // schedule message 101 one second later and raise mMode to 1, then 2. The third error takes
        // the final path, which reports to the listener and tears the task down.
        if (code == 5000) {
            if (mMode >= 2 || !isEnabled) {
                mainHandler.removeMessages(100)
                mainHandler.removeMessages(101)
                mTaskListener?.onTaskFailed(code, msg)
                start3()
            } else {
                // retry the request after a short delay
                mainHandler.removeMessages(101)
                mainHandler.sendEmptyMessageDelayed(
                    101,
                    1000L
                )
                mMode++
            }
            return
        }
        // Every other code is final: pending progress and retry messages are dropped, the listener
        // is told once, and start3 ends the task.
        mainHandler.removeMessages(100)
        mainHandler.removeMessages(101)
        mTaskListener?.onTaskFailed(code, msg)
        start3()
    }


    private fun pollOnce() {

    }

    /**
     * Each tick adds 0.2, so going from 0 to 90 takes 450 ticks. The delay uses Long integer
     * division: with totalDuration 60000 and maxProgress 90, 60000/90 = 666 and 666/5 = 133 ms,
     * and 450 × 133 ms is about 60 s. With totalDuration 0 the delay is 0 and ticks follow one
     * another at once.
     */
    private fun advanceProgress() {
        currentProgress = currentProgress + 0.2f
        mTaskListener?.onProgressUpdate(currentProgress)
        if (currentProgress < maxProgress)
            mainHandler.sendEmptyMessageDelayed(100, totalDuration/maxProgress/5)
    }

    override fun onFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>?) {

    }

    override fun onCreateCustomModelSuccess(response: Response<CustomModelResponse>?) {

    }

    override fun onCreateCustomModelFailure(e: Throwable?) {

    }

    override fun onCustomModelsResponse(response: Response<CustomModelResponse>?) {

    }

    override fun onFaceKeyTaskFailure(e: Throwable?) {

    }

    /**
     * handleNetworkError turns the throwable into a code based on 100000, and handleError then
     * treats that code as final unless it equals 5000.
     */
    override fun onCustomModelsFailure(e: Throwable?) {
        Log.e(TAG, "CheckPhotoTask::Error! fun->requestFaceInfoFailure, throwable = $e")
        val networkError = handleNetworkError(100000, e)
        handleError(networkError.code, networkError.message)

    }

    override fun onCreatePictureDetectTaskSuccess(response: Response<Image2VideoResponse>?) {

    }

    override fun onCreateAiPhotoTaskSuccess(response: Response<Image2VideoResponse>?) {

    }

    override fun onAiPhotoResultResponse(response: Response<Image2VideoResponse>?) {

    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // Any stage above 0 makes submit return, so a task accepts one submit and never restarts,
        // even after reset (7) or start3 (8).
        if (maxCount > 0) {
            return
        }
        val paths = aiFaceRequestParam.images
        // An empty or null path list reports 31802 and a missing file reports 31500. Both go
        // through handleError, which ends the task.
        if (paths.isNullOrEmpty()) {
            handleError(31802, "invalid parameter")
            return
        }

        for (path in paths) {
            if (!File(path).exists()) {
                handleError(31500, "invalid parameter")
                return
            }
        }
        isRunning = false
        startTime = System.currentTimeMillis()
        srcImagesPath.clear()
        srcImagesPath.addAll(paths)
        mService.setListener(this)
        compressedImages.clear()
        // Compression, cache lookups and the first network call run off the main thread.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val with: AiFaceRequestParam = aiFaceRequestParam
            // compressedImages starts as the original files, so index i always matches
            // srcImagesPath[i]. Each entry is then replaced in place by its compressed or cached
            // file.
            val size = srcImagesPath.size - 1
            for (i in 0..size) {
                compressedImages.add(File(srcImagesPath[i]))
            }
            maxCount = 1
            callback?.invoke(maxCount, this@FaceInfoTask)
            mTaskListener?.onStart()
            // The checks for stage 8 here and before the upload step stop the coroutine when
            // start3 has already torn the task down.
            if (maxCount == 8) return@launch
            try {
            if (compressedImages.size - 1 >= 0) {
                for (i in 0..compressedImages.size - 1) {
                    if (!FileUtils.exists(compressedImages[i])) {
                        handleError(31600, "file does not exist!")
                        return@launch
                    }
                    // The compression cache is keyed by the MD5 of the source path string, not of
                    // the file contents.
                    val cacheCompress: BaseModel.CacheCompressData? = CacheUtils.getCache(
                        appContext,
                        CacheUtils.getStringMd5(srcImagesPath[i]),
                        BaseModel.CacheCompressData::class.java
                    )
                    if (cacheCompress != null) {
                        Logger.debug(
                            TAG,
                            " compress has cache:" + cacheCompress.path + ",md5:" + CacheUtils.getStringMd5(
                                srcImagesPath[i]
                            )
                        )
                        if (File(cacheCompress.path).exists()) {
                            Logger.debug(TAG, " compress file is exists：${cacheCompress.path}")
                        } else {
                            Logger.debug(TAG, " compress file not found：${cacheCompress.path}")
                        }
                    } else {
                        Logger.debug(
                            TAG,
                            " compress no cache:,md5:" + CacheUtils.getStringMd5(srcImagesPath[i])
                        )
                    }
                    // a cached compressed image is reused for 12 hours if its file is still there
                    // and the source was not modified after it was made
                    if (cacheCompress == null
                        || System.currentTimeMillis() - cacheCompress.t >= 12L * 60 * 60 * 1000
                        || TextUtils.isEmpty(cacheCompress.path)
                        || !File(cacheCompress.path).exists()
                        || File(srcImagesPath[i]).lastModified() > cacheCompress.t
                    ) {
                        if (cacheCompress != null) {
                            Logger.debug(TAG, "expire,delete compress file")
                            CacheUtils.removeCache(appContext, CacheUtils.getStringMd5(srcImagesPath[i]))
                        }
                        val file: File = compressedImages[i]
                        // Width, height and maxSize come from the request, and the output is
                        // always JPEG.
                        val numFile = Compressor.compress(appContext,
                            file
                        ) {
                            addResolution(with.width, with.height)
                            addFormat(Bitmap.CompressFormat.JPEG)
                            addSize(with.fileSize)
                        }
                        compressedImages[i] = numFile
                        val md5: String = CacheUtils.getStringMd5(srcImagesPath[i])
                        CacheUtils.putCache(
                            appContext,
                            md5,
                            BaseModel.CacheCompressData(numFile.absolutePath, md5, System.currentTimeMillis())
                        )
                        Logger.debug(
                            TAG,
                            " compress add image path:" + numFile.absolutePath + ",md5:" + md5
                        )
                    } else {
                        Logger.debug(TAG, "find compress image")
                        compressedImages[i] = File(cacheCompress.path)
                    }
                }
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }

            if (maxCount == 8) return@launch
            mTaskListener?.let { listener ->
                val pathLis = compressedImages.map { it.absolutePath }.toMutableList()
                // onCompressedPaths may return replacement paths, applied by index. An empty path
                // or a path to a missing file keeps the compressed file at that index.
                val path = listener.onCompressedPaths(pathLis)
                if (path != null) {
                    for (k in path.indices) {
                        if (!TextUtils.isEmpty(path[k])) {
                            val k1 = File(path[k])
                            if (k1.exists()) compressedImages[k] = k1
                        }
                    }
                }
            }

            val needUploadList: MutableList<Pair<String, String>> = ArrayList()
            for (file in compressedImages) {
                // The upload cache is keyed by the MD5 of the compressed file's contents plus
                // "_fusion", so it differs from the compression cache key.
                val md5Event: String = CacheUtils.getFileMd5(file) + "_fusion"
                val cacheData: BaseModel.CacheData? = CacheUtils.getCache(
                    appContext,
                    md5Event,
                    BaseModel.CacheData::class.java
                )
                // uploaded urls are reused for 12 hours
                if (cacheData != null && System.currentTimeMillis() - cacheData.t < 12L * 60 * 60 * 1000
                    && !TextUtils.isEmpty(cacheData.url)
                )
                       uploadedUrls.add(Triple(md5Event, cacheData.url, true))
                else {
                    if (cacheData != null)
                        CacheUtils.removeCache(appContext, md5Event)

                    // A pending image gets an empty-URL placeholder in uploadedUrls;
                    // onUploadResponse later fills it with a returned URL.
                    needUploadList.add(Pair(md5Event, file.absolutePath))
                    uploadedUrls.add(Triple(md5Event, "", true))
                }
            }
            // If every URL came from the cache, the upload stage is skipped and the job goes
            // straight to stage 3.
            if (needUploadList.size > 0) {
                val imagePathList = ArrayList<MultipartBody.Part>()
                for (pair in needUploadList) {
                    // A NullPointerException from createFilePart drops that image from the upload.
                    // If all images are dropped, the job fails with 31700.
                    try {
                        val part3 = CacheUtils.createFilePart(
                            pair.second.toString(),
                            "files",
                            pair.first.toString()
                        )
                        imagePathList.add(part3)
                    } catch (ignored: NullPointerException) {
                        uploadedUrls.remove(Triple(pair.first, "", true))
                    }
                }

                if (imagePathList.isEmpty()) {
                    Log.e(TAG, "CheckPhotoTask::Error! fun->requestFaceInfo params error, finish")
                    handleError(31700, "internal error!")
                } else {
                    // upload the images
                    maxCount = 2
                    callback?.invoke(maxCount, this@FaceInfoTask)
                    mTaskListener?.onFilePaths(srcImagesPath, compressedImages.map { it.absolutePath }.toMutableList())
                    mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                    // The outcome arrives through onUploadResponse.
                    mService.uploadImages(appContext, cacheKey, signature.orEmpty(), imagePathList)
                }
            } else {
                // request the face info
                maxCount = 3
                callback?.invoke(maxCount, this@FaceInfoTask)
                mTaskListener?.onPathGroups(srcImagesPath,
                    compressedImages.map { it.absolutePath}.toMutableList(),
                    uploadedUrls.map { it.second}.toMutableList())
                mService.getFaceInfo(appContext, cacheKey, uploadedUrls.map { it.second }.toMutableList(), signature.orEmpty())
            }
        }
    }

    override fun startByJobId(jobId: String, progress: Float) {
        TODO("Not yet implemented")
    }

    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        var cause: String
        var retCode = 0

        if (body != null) {
            // Returned URLs fill the empty placeholders in order, and each is cached under its
            // key. For entries [A cached, B "", C ""] and urls [u1, u2], B gets u1 and C gets u2.
            if (body.c == 200 && body.d?.isNotEmpty() == true) {
                val urlCount = body.d?.size ?: 0
                for (i in 0 until urlCount) {
                    for (k in uploadedUrls.indices) {
                        if (TextUtils.isEmpty((uploadedUrls[k] as Triple<String, String, Boolean>).second)) {
                            val md5 = (uploadedUrls[k] as Triple<String, String, Boolean>).first
                            uploadedUrls.set(
                                k,
                                Triple(
                                    md5,
                                    body.d?.get(i) ?: "",
                                    true
                                )
                            )

                            CacheUtils.putCache(
                                appContext,
                                md5,
                                BaseModel.CacheData(body.d[i], md5, System.currentTimeMillis())
                            )
                            // The break stops at the first empty placeholder, so each URL fills
                            // exactly one entry.
                            break
                        }
                    }
                }
                maxCount = 3
                callback?.invoke(maxCount, this@FaceInfoTask)
                mTaskListener?.onPathGroups(srcImagesPath,
                    compressedImages.map { it.absolutePath}.toMutableList(),
                    uploadedUrls.map { it.second}.toMutableList())
                mService.getFaceInfo(appContext, cacheKey, uploadedUrls.map { it.second }.toMutableList(), signature.orEmpty())
                return
            }
            if (body.d == null) {
                cause = "code=${body.c}, body.d(url)=null, msg=${body.m}"
            } else {
                cause = "code=${body.c}, msg=${body.m}"
            }
            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
            Log.e(TAG, "CheckPhotoTask::Error! fun->uploadFaceImageSuccess, cause= $cause")
            // A body that reports failure maps to body.c + 120000; for example, code 500 gives
            // 120500.
            handleError(body.c + 120000, cause)
            return
        } else if (response != null) {
            if (response.body() == null) {
                cause = "body=null, code=${response.code()}, msg=${response.message()}"
                retCode = response.code()
            } else {
                cause = "code=${response.code()}, msg=${response.message()}"
                retCode = response.code()
            }
        } else {
            cause = "response=null"
        }

        mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
        Log.e(TAG, "CheckPhotoTask::Error! fun->uploadFaceImageSuccess, case=$cause")

        // With no body, the HTTP code is offset by 110000, so 404 gives 110404; a null response
        // leaves retCode at 0 and gives 110000.
        handleError(retCode + 110000, cause)
    }

    override val taskType: Int
        get() = 7

    override fun onGetFaceInfoSuccess(response: Response<PictureDetectResponse>?) {
        // Success needs a body whose code is 200. Anything else goes through the retryable 5000
        // path with the server message, or "" when there is none.
        val flag = response != null && response.body()?.c == 200
        if (flag) {
            mTaskListener?.onKeyValue("faceInfo", response?.body()!!.d.toString())
        } else {
            val cause = response?.body()?.m ?: ""
            handleError(5000, cause)
        }
    }

    override fun onPictureDetectFailure(e: Throwable?) {

    }

    override fun onGetFaceInfoFailure(e: Throwable?) {
        val cause = e?.message ?: "Unknown"
        Log.e(TAG, "CheckPhotoTask::getFaceInfoFailure, cause=$cause")
        // Uses the retryable 5000 path, so a failed face-info request may be retried through
        // message 101 before it becomes final.
        handleError(5000, cause)
    }

    override fun onUploadFailure(e: Throwable?) {
        Log.e(TAG, "CheckPhotoTask::Error! fun->uploadFaceImageFailure, throwable = $e")
        val networkError = handleNetworkError(110000, e)
        mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", networkError.message)
        handleError(networkError.code, networkError.message)
    }

    override fun onCreateAiPhotoModelFailure(e: Throwable?) {

    }

    override fun onAiPhotoResultFailure(e: Throwable?) {

    }

    override fun onCancelCustomModelFailure(e: Throwable?) {

    }

    override fun onCancelCustomModelSuccess(response: Response<CancelResponse>?) {

    }

    override fun onQueryAiPhotoModelsSuccess(response: Response<CreateModelResultList>?) {

    }

    override fun onMessage(msg: Message) {
        when (msg.what) {
            100 -> {
                if (paused) progressRunnable = Runnable {
                    advanceProgress()
                } else advanceProgress()
            }

            101 -> {
                // On timeout, reset first moves the stage to 7. handleError then calls start3,
                // which moves it to 8, so the listener sees both stages.
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    reset()
                    handleError(32900, "timeout")
                    return
                }
                // While paused, the retry is kept as retryRunnable rather than run.
                if (paused) retryRunnable = Runnable { pollOnce() }
                else pollOnce()
            }
            else -> Unit
        }
    }

    override fun start3() {
        // start3 runs its teardown only once; a second call returns at once because the stage is
        // already 8.
        if (maxCount == 8) return
        mainHandler.removeCallbacksAndMessages(null)
        retryRunnable = null
        progressRunnable = null
        // The service listener and the state listener are detached before the final stage is
        // reported, so late service responses no longer reach this task.
        mService.setListener(null)
        assignStateListener(null)
        maxCount = 8
        callback?.invoke(maxCount, this@FaceInfoTask)
        uploadedUrls.clear()
        compressedImages.clear()
        startTime = 0
        stepIndex = 0
        retryCount2 = 0
    }

    override fun onFaceKeyResultFailure(e: Throwable?) {

    }

    override fun onFaceKeyResultResponse(response: Response<FaceKeyResultBean>?) {

    }


    override fun onCreateAiPhotoModelSuccess(response: Response<CreateModelResult>?) {

    }

    override fun onCreateAiPhotoTaskFailure(e: Throwable?) {

    }

    override fun onQueryAiPhotoModelsFailure(e: Throwable?) {

    }

    override fun onCreatePictureDetectTaskFailure(e: Throwable?) {

    }

    override fun onPictureDetectResponse(response: Response<PictureDetectResponse>?) {

    }


    override fun reset() {
        // reset always clears the handler queue but reports stage 7 only once, and only when the
        // stage is below 7. It leaves listeners and lists alone.
        mainHandler.removeCallbacksAndMessages(null)
        if (maxCount >= 7) return
        maxCount = 7
        callback?.invoke(maxCount, this@FaceInfoTask)
    }

    fun configure(
        service: AiPhotoServer,
        templateId: String?,
        params: HashMap<String, String>,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String
    ) {
        // configure maps its arguments onto base fields. userid becomes cacheKey and signKey
        // becomes signature; both are passed to uploadImages and getFaceInfo. userLevel becomes
        // retryCount.
        this.mService = service
        headers = params
        taskId = templateId
        cacheKey = userid
        retryCount = userLevel
        maxProgress = 95
        signature = signKey
        userToken = token
    }

    companion object {
        /**
         * Log tag used by all of this class's log lines.
         */
        private const val TAG = "CheckPhotoTask"
    }
}
