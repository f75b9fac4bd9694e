/*
 * Prepares a face-video request. submit checks the parameters, then on an IO coroutine compresses
 * each input image (reusing a recent compressed copy) and swaps in any locally cached copies.
 * Files without a recent URL are uploaded; otherwise the task goes straight to picture detection.
 * The service calls back into this object as its listener: a successful upload fills the empty URL
 * slots and starts detection, and a detection reply is passed on through taskCallback before the
 * task stops. state moves through 1 (compress), 2 (upload), 3 (detect) and 8 (stopped), each
 * change is pushed to stateListener2, and start3 is the single end point that detaches the
 * listener and clears the per-run lists.
 */
package com.cydelor.ai.emoVideo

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
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import sign.CacheUtils

class EmoVideoPreTask(private val appContext: Context) : BaseFaceTask(appContext), AiTaskListener {

    private val timeoutMillis = 87000000L
    private var startTime = 0L
    /**
     * One (cache key, URL) pair per entry of tempFiles, in the same order. An empty URL marks a
     * file still waiting for upload, and detection results look up their URL here by position.
     */
    private val faceImageCache = mutableListOf<Pair<String, String>> ()
    /**
     * A second list of (key, URL) slots that upload replies fill only once no empty slot is left
     * in faceImageCache. It is cleared before each upload and by start3.
     */
    private val maskImageCache = mutableListOf<Pair<String, String>> ()

    private var testMode = false
    private var jobId2: String? = null

    private var progressPercent: Int = 0
    private var progressStep: Int = 0
    /**
     * Set by setupTask to 90 when autoDownload is true, otherwise 95.
     */
    private var progressCap: Int = 95
    private lateinit var service: EmoVideoServer
    private var stateListener2: ((Int, EmoVideoPreTask) -> Unit)? = null

    companion object {
        private const val TAG = "EmoVideoPreTask"
    }

    override fun onMessage(msg: Message) {

    }

    override fun getTaskType(): Int = 4

    /**
     * Must run before submit, because it sets the lateinit service and registers this task as its
     * listener. Several arguments are stored in base-class fields under other names: templateid in
     * resultUrl, userid in cacheKey, userLevel in retryCount, autoDownload in isCancelled, saveDir
     * in jobId, signKey in content and token in traceId. cacheKey and content are sent with every
     * service call.
     */
    fun setupTask(
        templateid: String,
        service: EmoVideoServer,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String,
        ifTest: Boolean
    ) {
        testMode = ifTest
        this.resultUrl = templateid
        this.service = service
        this.cacheKey = userid
        this.retryCount = userLevel
        this.isCancelled = autoDownload
        this.downloader = downloader
        this.progressCap = if (autoDownload) 90 else 95
        this.jobId = saveDir
        this.content = signKey
        this.traceId = token
        this.service.setListener(this)
    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
        // Only a task whose state is still 0 accepts a submit. A running task or a stopped one
        // (state 8) ignores further calls.
        if (state > 0) {
            return
        }

        if (aiFaceRequestParam.prompt.isNullOrEmpty() || aiFaceRequestParam.imagePaths.isNullOrEmpty()) {
            handleError(31802, "invalid parameter")
            return
        }

        // isCancelled holds the autoDownload flag from setupTask, so the save directory is
        // required only when auto download is on.
        if (isCancelled) {
            if (jobId.isNullOrEmpty()) {
                handleError(31100, "invalid parameter")
                return
            }

            // strip a trailing separator from the save directory
            if (jobId!!.endsWith(File.separator)) {
                // For example, "/a/b/" becomes "/a/b".
                jobId = jobId!!.substring(0, jobId!!.length - 1)
            }
        }

        // The return inside this inline forEach leaves submit itself, so one missing image aborts
        // the whole request after reporting 31500.
        aiFaceRequestParam.imagePaths?.forEach {
            val file = File(it)
            if(!file.exists()) {
                handleError(31500, "invalid parameter")
                return
            }
        }

        prompt = aiFaceRequestParam.prompt
        running = false
        history.clear()
        // history keeps the original paths in input order. Later steps use the same index into
        // history, tempFiles and faceImageCache.
        history.addAll(aiFaceRequestParam.imagePaths!!)

        service.setListener(this)
        tempFiles.clear()
        state = 1
        // The work below runs off the calling thread, so submit returns before any compression or
        // network call. From here on, errors arrive through handleError rather than by returning
        // early from submit.
        CoroutineScope(Dispatchers.IO).launch {
            val size = history.size

            for (index in 0 .. size - 1) {
                tempFiles.add(File(history[index]))
            }

            state = 1
            stateListener2?.invoke(state, this@EmoVideoPreTask)
            taskCallback?.onCompressStart()


            // start3 can run while this coroutine is working, and state 8 makes the coroutine stop
            // here without further side effects.
            if (state == 8) {
                return@launch
            }


            val sizeTemp = tempFiles.size
            if (sizeTemp - 1 >=0 ) {
                for (i in 0 .. sizeTemp - 1) {
                    if (!FileUtils.isFileExist(tempFiles[i])) {
                        handleError(31600, "file does not exist!")
                        return@launch
                    }
                    // The compression cache is keyed on CacheUtils.md5 of the original path
                    // string, so the same path maps to the same entry across runs.
                    val md5 = CacheUtils.md5(history[i])
                    val cache = CacheUtils.get(
                        appContext, md5,
                        BaseModel.CacheCompressData::class.java
                    )
                    if (cache != null) {
                        Logger.debug(
                            TAG,
                            " compress has cache:" + cache.path + ",md5:" + md5
                        )
                        if (File(cache.path).exists()) {
                            Logger.debug(
                                TAG,
                                " compress file is exists：" + cache.path
                            )
                        } else {
                            Logger.debug(
                                TAG,
                                " compress file not found：" + cache.path
                            )
                        }
                    } else {
                        Logger.debug(
                            TAG,
                            " compress no cache:,md5:$md5"
                        )
                    }
                    // a compressed copy is reused for 12 hours unless the source changed since
                    if ((cache == null || System.currentTimeMillis() - cache.t >= 43200000L
                                || TextUtils.isEmpty(cache.path)|| !File(cache.path).exists()
                                || File(history[i]).lastModified() > cache.t)){
                        // An entry that exists but is too old, has no path, points at a deleted
                        // file or predates a change to the source is removed before recompressing.
                        // This way a stale record never remains next to the new one.
                        if (cache != null) {
                            Logger.debug(TAG, "expire,delete compress file")
                            CacheUtils.remove(appContext, md5)
                        }
                        // The slot is replaced by the compressed file, bounded by the requested
                        // width and height, with JPEG output and maxSize as quality. The new path
                        // is stored with the current time, which starts a fresh 12-hour window.
                        tempFiles[i] = Compressor.compress(appContext, tempFiles[i]) {
                            resolution(aiFaceRequestParam.width, aiFaceRequestParam.height)
                            format(Bitmap.CompressFormat.JPEG)
                            quality(aiFaceRequestParam.maxSize)
                        }
                        CacheUtils.put(
                            appContext,
                            md5,
                            BaseModel.CacheCompressData(
                                tempFiles[i].absolutePath,
                                md5,
                                System.currentTimeMillis()
                            )
                        )
                        Logger.debug(
                            TAG,
                            " compress add image path:" + tempFiles[i].absolutePath + ",md5:" + md5
                        )
                    } else {
                        Logger.debug(TAG, "find compress image")
                        // The cached compressed file stands in for the original, and compression
                        // is skipped.
                        tempFiles[i] = File(cache!!.path)
                    }
                }
            }

            // Checked again because compressing several images can take long.
            if (state == 8) {
                return@launch
            }

            // taskCallback may return a replacement path for each index. An empty entry, or one
            // whose file is missing, leaves the compressed file in place.
            val imageCopy = taskCallback?.checkCachedUrls(tempFiles.map { it.absolutePath })
            imageCopy?.forEachIndexed { index, s ->
                if (!TextUtils.isEmpty(s)) {
                    val temp = File(s)
                    if (temp.exists()) {
                        tempFiles[index] = temp
                    }
                }
            }
            val uploadList = mutableListOf<Pair<String, String>>()
            tempFiles.forEach {
                // The upload cache uses a key derived from the file itself plus a _fusion suffix,
                // separate from the compression cache.
                val fileKey = CacheUtils.fileKey(it)
                val useKey = "${fileKey}_fusion"
                val cache = CacheUtils.get(appContext, useKey, BaseModel.CacheData::class.java)
                // A URL younger than 12 hours is reused, and that file is not uploaded again.
                if (cache != null && System.currentTimeMillis() - cache.t < 43200000L
                    && !TextUtils.isEmpty(cache.url)) {
                    faceImageCache.add(Pair(useKey, cache.url))

                } else {
                    if (cache != null) {
                        CacheUtils.remove(appContext, useKey)
                    }
                    uploadList.add(Pair(useKey, it.absolutePath))
                    // The empty placeholder holds the file's position, so the URL returned later
                    // lands in the same slot.
                    faceImageCache.add(Pair(useKey, ""))
                }
            }

            setJobId2(null)
            maskImageCache.clear()

            // the task calls the upload interface if files needs to upload
            if (uploadList.size > 0) {
                // Files whose part cannot be built are skipped when createFilePart throws
                // NullPointerException. Only if no part remains does the task stop with 31700.
                val partChecks = mutableListOf<MultipartBody.Part>()
                uploadList.forEach {
                    try {
                        partChecks.add(CacheUtils.createFilePart(it.second, "files", it.first))
                    } catch (exception: NullPointerException) {
                        val slot = faceImageCache.indexOfFirst { p -> p.first == it.first && p.second.isEmpty() }
                        if (slot >= 0) {
                            faceImageCache.removeAt(slot)
                            tempFiles.removeAt(slot)
                            history.removeAt(slot)
                        }
                    }
                }

                if (partChecks.isEmpty()) {
                    Log.e(TAG, "EmoVideoPreTask::Error! fun->requestAIGC params error, finish")
                    handleError(31700, "internal error!")
                    return@launch
                }

                state = 2
                stateListener2?.invoke(state, this@EmoVideoPreTask)
                taskCallback?.onUploadStart(history, tempFiles.map { it.absolutePath })
                taskCallback?.trackEvent("AIface_loadingPage_upload")
                // The reply arrives in onUploadImageSuccess or onUploadFaceImageFailure, which
                // continue or end the run.
                service.uploadFiles(appContext, cacheKey, content, partChecks)
            } else {
                // When every file already has a recent URL, upload is skipped and detection starts
                // at once with the cached URLs.
                state = 3
                stateListener2?.invoke(state, this@EmoVideoPreTask)
                taskCallback?.onUploadProgress(history, tempFiles.map { it.absolutePath },
                    faceImageCache.map { pair-> pair.second }
                )
                service.createPictureDetectTask(
                    appContext, cacheKey, content,
                    faceImageCache.map { pair-> pair.second },
                    aiFaceRequestParam.prompt!!)
            }
        }
    }

    /**
     * Reports an error and stops the task through start3. Code 5000 is the exception: while mode
     * is below 2 and isEnabled is true, it increments mode and requests detection again. For
     * example, mode goes 0 → 1 → 2, and the third 5000 is reported. With msgError false, the task
     * stops without calling onError.
     */
    fun handleError(code: Int, msg: String?, msgError: Boolean = true) {
        if (code == 5000) {
            if (mode >= 2 || !isEnabled) {
                if (msgError) {
                    taskCallback?.onError(code, msg)
                }
                start3()
            } else {
                // retry with the next mode
                mode += 1
                service.createPictureDetectTask(appContext, cacheKey, content, faceImageCache.map { pair-> pair.second }, (prompt!!))
            }
        } else {
            if (msgError) {
                taskCallback?.onError(code, msg)
            }
            start3()
        }
    }

    /**
     * Ends a run; the state 8 guard makes any second call a no-op. Removing the service listener
     * keeps late replies from reaching this task. Clearing the caches, counters and startTime
     * drops per-run data, and stateListener2 is told about state 8.
     */
    override fun start3() {
        if (state == 8) {
            return
        }

        service.setListener(null)

        assignStateListener(null)
        state = 8
        stateListener2?.invoke(state, this@EmoVideoPreTask)
        faceImageCache.clear()
        maskImageCache.clear()
        tempFiles.clear()
        startTime = 0L
        progressStep = 0
        progressPercent = 0
    }

    fun getStateListener() : ((Int, EmoVideoPreTask) -> Unit)? {
        return stateListener2
    }

    fun setJobId2(jobId2: String?) {
        this.jobId2 = jobId2
    }

    /**
     * Each returned URL fills the first empty slot in faceImageCache, falling back to
     * maskImageCache, so URLs are matched to files purely by order. Example: slots
     * [(k1,u1),(k2,""),(k3,"")] with d = [x, y] give k2→x and k3→y. Each URL is cached under its
     * key with the current time.
     */
    override fun onUploadImageSuccess(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (body != null) {
            if (body.c == 200 && !body.d.isNullOrEmpty()) {
                for (item in body.d) {
                    var hit = false
                    for (index in faceImageCache.indices) {
                        if (TextUtils.isEmpty(faceImageCache[index].second)) {
                            val newPair = faceImageCache[index].first.let {
                                Pair(it, item)
                            }
                            faceImageCache[index] = newPair
                            // cache the uploaded url under the file key
                            CacheUtils.put(appContext, newPair.first,
                                BaseModel.CacheData(item, newPair.first,
                                    System.currentTimeMillis()))
                            hit = true
                            break
                        }
                    }

                    // Only a URL that found no empty face slot goes to the mask list.
                    if (!hit) {
                        for (index in maskImageCache.indices) {
                            if (TextUtils.isEmpty(maskImageCache[index].second)) {
                                val newPair = maskImageCache[index].first.let {
                                    Pair(it, item)
                                }
                                maskImageCache[index] = newPair
                                Logger.debug(
                                    TAG, "Cache mask, md5= " + newPair.first + " , url=" + item
                                )
                                // cache the uploaded url under the file key
                                CacheUtils.put(appContext, newPair.first,
                                    BaseModel.CacheData(item, newPair.first,
                                        System.currentTimeMillis()))
                                break
                            }
                        }
                    }
                }
                // After the slots are filled, the task moves to detection with every URL in file
                // order.
                state = 3
                stateListener2?.invoke(state, this@EmoVideoPreTask)
                taskCallback?.onUploadProgress(
                    history, tempFiles.map { it.absolutePath }, faceImageCache.map { pair-> pair.second }
                )
                service.createPictureDetectTask(appContext, cacheKey, content, faceImageCache.map { pair-> pair.second }, (prompt!!))
            } else {
                val errorMessage = if (body.d == null) {
                    "code=" + body.c + ", body.d(url)=null, msg=" + body.m
                } else {
                    "code=" + body.c + ", msg=" + body.m
                }
                taskCallback?.onUploadFailed("AIface_loadingPage_upload_failed", errorMessage)
                Log.e(TAG, "EmoVideoPreTask::Error! fun->uploadFaceImageSuccess, cause= $errorMessage")
                // Server codes are offset by 120000, so c = 400 is reported as 120400.
                handleError(body.c + 120000, errorMessage)
            }
        } else {

            // A missing body is offset by 110000 instead. With no response at all, the code stays
            // 0 and 110000 is reported.
            var errorCode = 0
            var errorMessage = ""
            if (response == null) {
                errorMessage = "response=" + "null"
            } else if (response.body() == null) {
                errorCode = response.code()
                errorMessage = "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                errorCode = response.code()
                errorMessage = "code=" + response.code() + ", msg=" + response.message()
            }

            taskCallback?.onUploadFailed("AIface_loadingPage_upload_failed", errorMessage)
            Log.e(TAG, "EmoVideoPreTask::Error! fun->uploadFaceImageSuccess, case=$errorMessage")
            handleError(errorCode + 110000, errorMessage)
        }
    }

    override fun onUploadFaceImageFailure(t: Throwable?) {
        Log.e(TAG, "EmoVideoPreTask::Error! fun->uploadFaceImageFailure, throwable = " + t)
        // handleNetworkError is given 100000 as the base, and its code and message go to
        // handleError.
        val error = handleNetworkError(100000, t)
        handleError(error.code, error.message)
    }

    override fun onPictureDetectSuccess(response: Response<PictureDetectResponse>?) {
        val data = response?.body()
        if (data != null) {
            if (data.c == 200 && data.d != null) {
                // checkPass: at least one detail has a face box, an extended box and an image key
                val error = StringBuilder()
                var checkPass = false
                for (detail in data.d!!) {
                    if (!detail.face_bbox.isNullOrEmpty() && !detail.ext_bbox.isNullOrEmpty()
                        && !detail.imageKey.isNullOrEmpty()) {
                        checkPass = true
                        break
                    }

                    // Details before the first passing one add "code:message;" to the logged text.
                    error.append("${detail.code}:${detail.message}")
                    error.append(";")
                }

                val errorCase = "c=200, checkPass=" + checkPass +
                    ", msg=" + data.m + " " + error
                if (!checkPass) {
                    Log.e(TAG, "EmoVideoPreTask::Error! fun->requestPictureDetectSuccess, cause=" + errorCase)
                }

                // Results go out and onFinish follows even when checkPass is false. Each detail's
                // index picks its original path from history, its compressed path from tempFiles
                // and its URL from faceImageCache, with an empty string for any index out of
                // range.
                taskCallback?.onDetectResult(data.d!!.map { detail ->
                    val index = detail.index
                    val md5 = history.getOrNull(index) ?: ""

                    val path = tempFiles.getOrNull(index)?.absolutePath ?: ""
                    val url = faceImageCache.getOrNull(index)?.second ?: ""
                    DetectResult(detail, md5, path, url)
                })
                taskCallback?.onFinish()
                // A successful reply also ends the task through start3, so state becomes 8 and the
                // listener is removed.
                start3()
            } else {
                val errorCase: String
                if (data.d == null) {
                    errorCase = "code=" + data.c + ", d=null, msg=" + data.m
                } else {
                    errorCase = "code=" + data.c + ", msg=" + data.m
                }

                // Non-200 codes go to handleError unchanged, so a server code of 5000 takes the
                // retry path.
                handleError(data.c, errorCase)
                Log.e(TAG, "EmoVideoPreTask::Error! fun->requestPictureDetectSuccess, cause=" + errorCase)
            }
        } else {
            val errorCase: String
            val errorCode: Int
            if (response == null) {
                errorCase = "response=null"
                errorCode = 0
            } else if (response.body() == null) {
                errorCode = response.code()
                errorCase = "body=null, code=" + response.code() + ", msg=" + response.message()
            } else {
                errorCode = response.code()
                errorCase = "code=" + response.code() + ", msg=" + response.message()
            }
            // Here the HTTP code, or 0 when there is no response, is used without any offset.
            handleError(errorCode, errorCase)
            Log.e(TAG, "EmoVideoPreTask::Error! fun->requestPictureDetectSuccess, cause=" + errorCase)
        }
    }

    override fun onPictureDetectFailure(t: Throwable?) {
        val cause = if (t?.message != null) t.message!! else "Unknown"
        Log.e(TAG, "EmoVideoPreTask::requestPictureDetectFailure, cause=" + cause)
        // Transport failures use code -1 and the throwable's message, or "Unknown" when it has
        // none.
        handleError(-1, cause)
    }

    override fun onCreateTaskSuccess(response: Response<CreateTaskResponse>?) {

    }

    override fun onCreateTaskError(response: Response<CreateTaskResponse>?) {

    }

    override fun onCreateTaskFailure(t: Throwable?) {

    }

    override fun onDownloadFailure(t: Throwable?) {

    }

    override fun onCancelTaskSuccess(response: Response<CancelDanceVideoResponse>?) {

    }

    override fun onCancelTaskFailure(t: Throwable?) {

    }

    override fun onJobProgress(jobId: String, progress: Float) {
        TODO("Not yet implemented")
    }

    override fun reset() {

    }

}
