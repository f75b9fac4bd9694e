/*
 * Runs one photo face swap job: it checks the inputs, compresses each image, reuses upload URLs
 * cached for 12 hours, uploads the rest, then asks the server to swap faces. The class registers
 * itself as the service callback, so work moves from startSwap through onUploadResponse to
 * onFaceSwapResponse and, when auto download is on, into downloadVideo. maxCount holds the stage
 * (1 compress, 2 upload, 3 request, 5 download, 6 saved, 8 reset), and each change is reported
 * through progressCallback3. Every failure goes through notifyFailure, which calls reset; reset
 * detaches the callback and listener and clears per-run state.
 */
package com.cydelor.ai.facefusion.photoswap

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel.CacheData
import com.cydelor.ai.base.BaseModel.UploadImageResponse
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.constants.TencentErrorCode
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.facefusion.FaceData
import com.cydelor.ai.facefusion.FaceFusionCallback
import com.cydelor.ai.facefusion.FaceFusionServer
import com.cydelor.ai.facefusion.FaceSwapResponse
import com.cydelor.ai.tencent.CancelResponse
import com.cydelor.ai.tencent.FaceDrivenResponse
import com.cydelor.ai.tencent.FaceDrivenResult
import com.cydelor.ai.util.FileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils
import java.io.File
import java.net.SocketTimeoutException

/**
 * Only onUploadResponse, onUploadFailure, onFaceSwapResponse, onFaceSwapFailure and
 * onCancelFailure act; the other callback and start overrides do nothing.
 */
class TencentPhotoFaceSwapTask(private val mContext: Context) :
    BaseFaceTask(mContext), FaceFusionCallback {

    companion object {
        private const val TAG = "TencentFaceSwapTask"
    }

    /**
     * Assigned only in setup, so setup must run before startSwap or reset, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mService: FaceFusionServer

    /**
     * Receives the new maxCount value and this task each time the stage changes.
     */
    var progressCallback3: ((Int, TencentPhotoFaceSwapTask) -> Unit)? = null

    /**
     * Progress value captured when the swap result arrives; download progress is scaled into the
     * range between it and 100.
     */
    private var progress3 = 0f
    private var quality = 90
    /**
     * One (cache key, URL) pair per compressed image, in tempFiles order; an empty URL marks an
     * image still waiting for upload.
     */
    private val uploadedPairs = mutableListOf<Pair<String, String>>()

    // Source images as given, and the template ids.
    private val history = mutableListOf<String>()
    private var templateId: String? = null

    override val taskType: Int
        get() = 1

    /**
     * Maps the arguments onto inherited fields: projectId to taskId, modelId to sourcePath,
     * templateId to templateId, userLevel to retryCount, autoDownload to autoDownload and saveDir to
     * outputPath.
     */
    fun setup(
        service: FaceFusionServer,
        projectId: String,
        modelId: String,
        templateId: String?,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userLevel: Int
    ) {
        this.mService = service
        this.taskId = projectId
        this.sourcePath = modelId
        this.templateId = templateId
        this.retryCount = userLevel
        this.autoDownload = autoDownload
        this.downloader = downloader
        this.quality = if (autoDownload) 90 else 95
        this.outputPath = saveDir
    }

    fun startSwap(
        srcImagesPath: List<String>,
        isRunning: Boolean,
        maxWidth: Int = 1280,
        maxHeight: Int = 1280,
        fileSize: Long = 1024 * 1024
    ) {
        // A task runs once: any stage above zero, including 8 after reset, makes later calls
        // return at once.
        if (this.maxCount > 0) return
        
        // 校验保存目录，并去掉末尾的分隔符
        if (this.autoDownload) {
            if (outputPath.isNullOrEmpty()) {
                notifyFailure(-1, "invalid parameter")
                return
            }
            if (outputPath!!.endsWith(File.separator)) {
                outputPath = outputPath!!.substring(0, outputPath!!.length - 1)
            }
        }
        // templateId is not checked here but is read with !! later, so setup needs a non-null
        // templateId.
        if (taskId.isNullOrEmpty() || sourcePath.isNullOrEmpty()) {
            notifyFailure(-1, "invalid parameter")
            return
        }

        // 校验图片是否存在
        for (path in srcImagesPath) {
            // Every source must exist before anything is started; one missing path fails the job
            // with -1.
            if (!File(path).exists()) {
                notifyFailure(-1, "invalid parameter")
                return
            }
        }

        // history keeps the original paths for the onRequestParams report sent after upload.
        this.isRunning = isRunning
        history.clear()
        history.addAll(srcImagesPath)
        // Registering here sends the upload and swap responses to this object; reset later sets
        // the callback to null.
        mService.setCallback(this)
        tempFiles.clear()

        // All compression, cache lookups and network calls run off the main thread; the callbacks
        // from mService may arrive on another thread.
        CoroutineScope(Dispatchers.IO).launch {
            // 经拦截器处理图片路径
            if (interceptors.isNotEmpty()) {
                // For each source path the interceptors are tried in turn; an accepting
                // interceptor's redirected path replaces it when that file exists, and the result
                // is added to tempFiles once. A failed check ends the job with -5.
                for (i in srcImagesPath.indices) {
                    var imgPath = srcImagesPath[i]
                    for (interceptor in interceptors) {
                        if (interceptor.check(imgPath)) {
                            val path = interceptor.redirect(imgPath)
                            if (!path.isNullOrEmpty() && path != imgPath && File(path).exists()) {
                                imgPath = path
                            }
                        } else {
                            notifyFailure(-5, "file does not exist!")
                            return@launch
                        }
                    }
                    tempFiles.add(File(imgPath))
                }
            } else {
                srcImagesPath.forEach { tempFiles.add(File(it)) }
            }

            maxCount = 1
            progressCallback3?.invoke(maxCount, this@TencentPhotoFaceSwapTask)
            mTaskListener?.onStart()

            // reset may run on another thread while this coroutine works; a stage of 8 means the
            // job is over, so it stops here and again after compression.
            if (maxCount == 8) return@launch

            // 待上传的图片
            val entryOfImages: MutableList<Pair<String, String>> = mutableListOf()
            try {
            for (i in 0 until tempFiles.size) {
                val imgPath = tempFiles[i]

                if (!FileUtils.exists(imgPath)) {
                    notifyFailure(-1, "file does not exist!")
                    return@launch
                }
                
                // 图片压缩
                val compressedFile = Compressor.compress(mContext, imgPath) {
                    addResolution(maxWidth, maxHeight)
                    addFormat(Bitmap.CompressFormat.JPEG)
                    addSize(fileSize)
                }

                // 查询上传缓存
                val key = CacheUtils.getFileMd5(compressedFile) + "_fusion"
                val cacheData = CacheUtils.getCache(mContext, key, CacheData::class.java)
                // 12 * 60 * 60 * 1000 is 43,200,000 ms, so a cached URL is reused only if it was
                // stored less than 12 hours ago and is not empty.
                if (cacheData != null && (System.currentTimeMillis() - cacheData.t) < 12 * 60 * 60 * 1000 && !TextUtils.isEmpty(cacheData.url)) {
                    // 没有过期图片地址不为空时不需要上传
                    uploadedPairs.add(Pair(key, cacheData.url))
                } else {
                    // 删除无效的缓存
                    cacheData?.let {
                        CacheUtils.removeCache(mContext, key)
                    }
                    // 添加到上传队列中
                    entryOfImages.add(Pair(key, compressedFile.absolutePath))
                    // An empty URL placeholder keeps this image's slot, so onUploadResponse can
                    // fill the URLs back in the original image order.
                    uploadedPairs.add(Pair(key, ""))
                }
                
                // Later reports and the upload refer to the compressed copy rather than the
                // source.
                tempFiles[i] = compressedFile
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }

            // 图片压缩结果通知
            if (maxCount == 8) return@launch
            mTaskListener?.onCompressedPaths(tempFiles.map { it.absolutePath }.toMutableList())

            if (entryOfImages.size > 0) {
                // 准备需要上传的 Image Part
                val parts: MutableList<MultipartBody.Part> = mutableListOf()
                // If any entry's part creation throws NullPointerException, or no parts are made,
                // the job fails with -1 before any upload.
                for (entry in entryOfImages) {
                    try {
                        val part = CacheUtils.createFilePart(entry.second, "files", entry.first)
                        parts.add(part)
                    } catch (e: NullPointerException) {
                        notifyFailure(-1, "internal error!")
                        return@launch
                    }
                }

                if (parts.isEmpty()) {
                    Log.e(TAG, "TencentFaceSwapTask::Error! fun->requestFaceDriven params error, finish")
                    notifyFailure(-1, "internal error!")
                    return@launch
                }

                // Call Upload
                maxCount = 2
                progressCallback3?.invoke(maxCount, this@TencentPhotoFaceSwapTask)
                mTaskListener?.onFilePaths(srcImagesPath.toMutableList(), tempFiles.map { it.absolutePath }.toMutableList())
                mTaskListener?.onKeyValue("AIface_loadingPage_upload", null)
                // The result arrives in onUploadResponse or onUploadFailure, which go on to the
                // swap request.
                mService.uploadImages(mContext, parts)

            } else {
                // Call Request
                maxCount = 3
                progressCallback3?.invoke(maxCount, this@TencentPhotoFaceSwapTask)
                mTaskListener?.onPathGroups(srcImagesPath.toMutableList(), tempFiles.map { it.absolutePath }.toMutableList(),
                    uploadedPairs.map { it.second }.toMutableList())

                // The last argument is retryCount from setup, except that -1 becomes 1 when
                // isRunning is true and 0 otherwise.
                mService.requestFaceFusion(
                    mContext,
                    taskId!!,
                    sourcePath!!,
                    buildFaceData(templateId!!, uploadedPairs.map { it.second }),
                    if (this@TencentPhotoFaceSwapTask.retryCount == -1) (if (this@TencentPhotoFaceSwapTask.isRunning) 1 else 0) else this@TencentPhotoFaceSwapTask.retryCount,
                )
            }
        }
    }

    private fun buildFaceData(
        templateId: String,
        uploadImages: List<String>
    ): List<FaceData> {
        // Pairs the i-th comma-separated template with the i-th URL; for "a,b" and [u1, u2] it
        // gives FaceData(u1, a, u1) and FaceData(u2, b, u2), so there must be at least as many
        // URLs as templates.
        return templateId.split(",").mapIndexed { index, template ->
            FaceData(uploadImages[index], template, uploadImages[index])
        }
    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // do nothing
    }

    override fun startByJobId(jobId: String, progress: Float) {
        // do nothing
    }

    override fun onUploadResponse(response: Response<UploadImageResponse>?) {
        val body = response?.body()
        if (body != null) {
            // A 200 code with an empty URL list counts as a failure and goes to the -2 branch.
            if (body.c == 200 && !body.d.isNullOrEmpty()) {
                // 注意：响应顺序应该和请求顺序一致，否则会有重大BUG
                body.d.forEach { url ->
                    for (i in 0 until uploadedPairs.size) {
                        // Each returned URL fills the first empty slot still left; for slots [(k1,
                        // cached), (k2, ""), (k3, "")] and d = [u2, u3], k2 gets u2 and k3 gets
                        // u3, and each is cached with the current time.
                        val key = uploadedPairs[i].second
                        if (TextUtils.isEmpty(key)) {
                            val key = uploadedPairs[i].first
                            uploadedPairs[i] = Pair(key, url)
                            CacheUtils.putCache(
                                mContext, key, CacheData(
                                    url, key, System.currentTimeMillis()
                                )
                            )
                            break
                        }
                    }
                }

                // 全部图片上传完毕后，发起请求
                maxCount = 3
                progressCallback3?.invoke(maxCount, this@TencentPhotoFaceSwapTask)
                mTaskListener?.onPathGroups(history, tempFiles.map { it.absolutePath }.toMutableList(), uploadedPairs.map { it.second }.toMutableList())
                mService.requestFaceFusion(
                    mContext,
                    taskId!!,
                    sourcePath!!,
                    buildFaceData(templateId!!, uploadedPairs.map { it.second }),
                    if (this.retryCount == -1) (if (this.isRunning) 1 else 0) else this.retryCount,
                )
            } else {
                // The cause string is used for tracking, logging and the failure callback, all
                // with code -2.
                val cause: String = if (body.d == null) {
                    "code=${body.c}, body.d(url)=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
                Log.e(TAG, "TencentFaceSwapTask::Error! fun->uploadFaceImageSuccess, cause= $cause")
                notifyFailure(-2, cause)
            }
        } else {
            // A null body ends the job with -2, with the cause telling a null response apart from
            // an empty body.
            val cause = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }

            mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
            Log.e(TAG, "TencentFaceSwapTask::Error! fun->uploadFaceImageSuccess, case=$cause")
            notifyFailure(-2, cause)
        }
    }

    override fun onUploadFailure(throwable: Throwable?) {
        Log.e(TAG, "TencentFaceSwapTask::Error! fun->requestFaceFusionFailure, throwable = $throwable")
        // A socket timeout is reported as -4; any other error, or a null throwable, as -2 with its
        // message or "Unknown".
        when (throwable) {
            is SocketTimeoutException -> {
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", "timeout")
                notifyFailure(-4, "timeout")
            }
            else -> {
                val cause = throwable?.message ?: "Unknown"
                mTaskListener?.onKeyValue("AIface_loadingPage_upload_failed", cause)
                notifyFailure(-2, cause)
            }
        }
    }

    override fun onFaceFusionResponse(response: Response<FaceDrivenResponse>?) {
        // do nothing
    }

    override fun onFaceFusionFailure(throwable: Throwable?) {
        // do nothing
    }

    override fun onFaceFusionResultResponse(response: Response<FaceDrivenResult>?) {
        // do nothing
    }

    override fun onFaceFusionResultFailure(throwable: Throwable?) {
        // do nothing
    }

    /**
     * Same mapping as onUploadFailure, tracked under the swap event instead of the upload event.
     */
    override fun onFaceSwapFailure(throwable: Throwable?) {
        Log.e(TAG, "TencentFaceSwapTask::Error! fun->requestFacePhotoSwapFailure, throwable = $throwable")
        when (throwable) {
            is SocketTimeoutException -> {
                mTaskListener?.onKeyValue("tencent_swap_face_failed", "timeout")
                notifyFailure(-4, "timeout")
            }
            else -> {
                val cause = throwable?.message ?: "Unknown"
                mTaskListener?.onKeyValue("tencent_swap_face_failed", cause)
                notifyFailure(-2, cause)
            }
        }
    }

    /**
     * A 200 code with a result finishes the job; a timeout-retry code gives -6; the four face
     * detection codes are passed through with a reselect message; any other code gives -8, and a
     * missing body gives -6.
     */
    override fun onFaceSwapResponse(response: Response<FaceSwapResponse>?) {
        val body = response?.body()
        if (body != null) {
            if (body.c == 200 && body.d != null) {
                // Captures the current progress as the base that download progress scales up from.
                progress3 = currentProgress
                Log.d(TAG, "TencentFaceSwapTask::requestFacePhotoSwapSuccess output = ${body.d.resultUrl}")
                
                mTaskListener?.onResultUrlChanged(body.d.resultUrl)
                // autoDownload is set by setup: when true the result is
                // downloaded, otherwise the job ends with the result URL only.
                if (this.autoDownload) {
                    downloadVideo(body.d.resultUrl)
                } else {
                    currentProgress = 100f
                    mTaskListener?.onProgressUpdate(currentProgress)
                    mTaskListener?.onIdle()
                    reset()
                }
            } else if (body.c == TencentErrorCode.TIMEOUT_RETRY.code) {
                val cause = if (body.d == null) "code=${body.c}, d=null, msg=${body.m}" else "code=${body.c}, msg=${body.m}"
                Log.e(TAG, "TencentFaceSwapTask::Error! fun->getFaceFusionResultSuccess, cause=$cause")
                notifyFailure(-6, cause)
            } else if (body.c == TencentErrorCode.NO_FACE_DETECTED.code ||
                body.c == TencentErrorCode.FACE_AREA_INVALID.code ||
                body.c == TencentErrorCode.FEATURE_POINT_THRESHOLD_ERROR.code ||
                body.c == TencentErrorCode.FEATURE_POINT_OUTSIDE_ERROR.code) {
                val msg = "picture need reselect"
                // Unlike the other branches, the server's own code becomes the error code, so
                // callers can tell an image problem from a server error.
                notifyFailure(body.c, msg)
            } else {
                val cause = if (body.d == null) "code=${body.c}, d=null, msg=${body.m}" else "code=${body.c}, msg=${body.m}"
                Log.e(TAG, "TencentFaceSwapTask::Error! fun->getFaceFusionResultSuccess, cause=$cause")
                notifyFailure(-8, cause)
            }
        } else {
            val cause = if (response == null) {
                "response=null"
            } else if (response.body() == null) {
                "body=null, code=${response.code()}, msg=${response.message()}"
            } else {
                "code=${response.code()}, msg=${response.message()}"
            }

            Log.e(TAG, "TencentFaceSwapTask::Error! fun->getFaceFusionResultSuccess, cause=$cause")
            notifyFailure(-6, cause)
        }
    }

    override fun start3() {
    }


    override fun onCancelResponse(response: Response<CancelResponse>?) {
        // do nothing
    }

    /**
     * A failed cancel is reported as -10; the extra reset returns at once because notifyFailure
     * has already reset.
     */
    override fun onCancelFailure(throwable: Throwable?) {
        val cause = throwable?.message ?: "Unknown"
        Log.e(TAG, "TencentFaceSwapTask::Error! fun->cancelFaceFusionFailure, cause=$cause")
        notifyFailure(-10, cause)
        reset()
    }

    override fun onMessage(msg: Message) {
        // do nothing
    }

    override fun reset() {
        // Reset runs at most once per task, since a second call finds stage 8 and returns.
        if (maxCount == 8) return
        // Detaching the callback and listener keeps late responses and later notifyFailure calls
        // from reaching the caller after the job has ended.
        mService.setCallback(null)
        mTaskListener = null
        maxCount = 8
        progressCallback3?.invoke(maxCount, this@TencentPhotoFaceSwapTask)

        uploadedPairs.clear()
        tempFiles.clear()
    }

    private fun downloadVideo(url: String) {
        Log.d(TAG, "TencentFaceSwapTask::download video url=$url")
        // The name is the current time in milliseconds plus ".jpg", placed under the save
        // directory trimmed in startSwap.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val savePath = "${outputPath.toString()}${File.separator}${fileName}"
        this.maxCount = 5
        progressCallback3?.invoke(maxCount, this@TencentPhotoFaceSwapTask)

        // downloader is read with !!, so setup needs a non-null downloader whenever autoDownload
        // is true.
        downloader!!.download(url, savePath, object : DownloadListener {
            override fun onStart() {
                mTaskListener?.onDownloadStart(url)
            }

            override fun onProgress(progress: Int) {
                // Maps download percent onto the range still left; with progress3 at 40 and 50
                // percent downloaded, progress becomes 40 + 60 * 50 / 100 = 70.
                this@TencentPhotoFaceSwapTask.currentProgress = progress3 + ((100 - progress3) * progress) / 100f
                mTaskListener?.onProgressUpdate(this@TencentPhotoFaceSwapTask.currentProgress)
            }

            override fun onFinish(path: String?) {
                // A null saved path counts as a download failure with code -9.
                if (path == null) {
                    onDownloadFailure(-9, "save failed!")
                    return
                }
                Log.d(TAG, "TencentFaceSwapTask::download save path=$path")
                maxCount = 6
                progressCallback3?.invoke(maxCount, this@TencentPhotoFaceSwapTask)
                currentProgress = 100f
                mTaskListener?.onProgressUpdate(currentProgress)
                mTaskListener?.onDownloadComplete(path)
                // The saved path is stored before onIdle, so it can be read when the listener
                // finishes.
                resultSavePath = path
                mTaskListener?.onIdle()
                reset()
            }

            override fun onDownloadFailure(errorCode: Int, cause: String?) {
                val cause = cause ?: "Unknown"
                Log.e(TAG, "TencentFaceSwapTask::Error! fun->downloadVideo, download video failure, msg=$cause")
                notifyFailure(-9, cause)
            }
        })
    }

    /**
     * Both branches notify the listener and then reset, so every failure ends the job and later
     * callbacks are ignored.
     */
    fun notifyFailure(errorCode: Int, cause: String?) {
        if (errorCode == -6) {
            mTaskListener?.onTaskFailed(errorCode, cause)
            reset()
        } else {
            mTaskListener?.onTaskFailed(errorCode, cause)
            reset()
        }
    }
}
