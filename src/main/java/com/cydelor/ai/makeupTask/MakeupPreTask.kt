/*
 * Prepares face images for a makeup job: it checks the input paths, compresses each image, uploads
 * any image that has no fresh cached URL, and then asks the service to run picture detection on
 * the resulting URLs. submit starts a coroutine on Dispatchers.IO that moves maxCount through the
 * values 1 (compress), 2 (upload) and 3 (detect), and reports each change through stateCallback
 * and stateListener. The service answers through the MakeupCallback methods:
 * uploadFaceImageSuccess goes on to detection, and requestPictureDetectSuccess delivers the
 * result. Errors go through handleError, and every final path ends in start3, which sets maxCount
 * to 8 and clears the shared lists. setup must run before submit because mService is lateinit.
 */
package com.cydelor.ai.makeupTask

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.aigc.AIGCResult
import com.cydelor.ai.aigc.CancelResponse
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel.CacheCompressData
import com.cydelor.ai.base.BaseModel.CacheData
import com.cydelor.ai.base.BaseModel.UploadImageResponse
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import tools.CacheUtils
import java.io.File

class MakeupPreTask(private val mContext: Context) : BaseFaceTask(mContext), MakeupCallback {
    companion object
    private lateinit var mService: MakeupServer
    private var uploadStep: Int = 0
    private var pendingCount: Int = 0
    private var startTime: Long = 0L
    /**
     * Receives the new maxCount value and this task each time the state changes to 1, 2, 3 or 8.
     */
    var stateCallback : ((Int, MakeupPreTask) -> Unit)? = null
        private set
    private var isTest: Boolean = false
    var lastInputKey: String? = null
    /**
     * Set by setup to 90 when autoDownload is true and to 95 otherwise.
     */
    private var progressLimit: Int = 95
    private val timeoutMillis: Long = 87000000L

    private val imageResults = ArrayList<Pair<String, String>>()   //key, value->url
    /**
     * Cleared in submit before each upload. uploadFaceImageSuccess fills its empty slots with any
     * URLs left over after imageResults is filled.
     */
    private val maskResults = ArrayList<Pair<String, String>>()   //key, value->url

    override fun submit(param: AiFaceRequestParam) {
        // Any nonzero maxCount means the task has already started or has ended (8), so a second
        // submit is ignored.
        if (maxCount > 0) {
            return
        }

        // isCancelled holds the autoDownload flag from setup. When it is set, jobId (the saveDir)
        // must be non-empty, and one trailing separator is removed, so "out/" becomes "out".
        if (isCancelled) {
            if (jobId.isNullOrEmpty()) {
                handleError(31100, "invalid parameter")
                return
            } else {
                if (jobId!!.endsWith(File.separator)) {
                    jobId = jobId!!.substring(0, jobId!!.length - 1)
                }
            }
        }
        if (param.imagePaths.isNullOrEmpty()) {
            handleError(31500,"invalid parameter")
            return
        }
        // Every input path must exist before any work starts. A single missing file fails the
        // whole request.
        for (path in param.imagePaths!!) {
            if (!File(path).exists()){
                handleError(31500,"invalid parameter")
                return
            }
        }

        prompt = param.prompt
        isRunning = false
        // history keeps the original paths in input order. Index i in history, tempFiles and
        // imageResults refers to the same image throughout the task.
        history.clear()
        history.addAll(param.imagePaths!!)
        mService.setListener (this)
        tempFiles.clear()
        CoroutineScope(Dispatchers.IO).launch {
            for (path in history) {
                tempFiles.add(File(path))
            }
            maxCount = 1
            stateCallback?.invoke(maxCount, this@MakeupPreTask)
            stateListener?.onCompressStart()
            // start3 may run on another thread while this coroutine works, for example after an
            // error callback. Checking for 8 here and after compression stops a task that has
            // already ended.
            if (maxCount == 8) {
                return@launch
            }

            // This is the same list object as tempFiles, not a copy, so replacing entries here
            // also changes what later callbacks read from tempFiles.
            val tempFiles1 = tempFiles
            var filePath: String

            // A start3 during this stage clears tempFiles, which ends the job here.
            try {
            for (i in 0 until tempFiles1.size) {
                if (!FileUtils.exists(tempFiles1[i])) {
                    handleError(31600, "file does not exist!")
                    return@launch
                }
                //check local cache
                var cacheCompressImage = CacheUtils.get(mContext,CacheUtils.getStringMd5(history[i]), CacheCompressData::class.java)
                if (cacheCompressImage != null) {
                    Logger.debug("MakeupPreTask", " compress has cache:" + cacheCompressImage.path + ",md5:" + CacheUtils.getStringMd5(history[i]))
                    //check local file
                    if (File(cacheCompressImage.path).exists()) {
                        Logger.debug("MakeupPreTask", " compress file is exists：" + cacheCompressImage.path)
                    } else {
                        Logger.debug("MakeupPreTask", " compress file not found：" + cacheCompressImage.path)
                    }
                } else {
                    Logger.debug("MakeupPreTask", " compress no cache:" + ",md5:" + CacheUtils.getStringMd5(history[i]))
                }
                // A cached entry is reused only if it is under 43,200,000 ms (12 hours) old, has a
                // non-empty path, that file still exists, and the original was not modified after
                // it was made. Otherwise the image is compressed again.
                if (cacheCompressImage != null
                    && System.currentTimeMillis() - cacheCompressImage.t < 43200000L
                    && !TextUtils.isEmpty(cacheCompressImage.path)
                    && File(history[i]).lastModified() <= cacheCompressImage.t
                ) {
                    if (File(cacheCompressImage.path).exists()) {
                        Logger.debug("MakeupPreTask", "find compress image")
                        filePath = cacheCompressImage.path
                        tempFiles1[i] = File(filePath)
                        continue
                    }
                }
                // delete old file
                if (cacheCompressImage != null) {
                    Logger.debug("MakeupPreTask", "expire,delete compress file")
                    CacheUtils.remove(mContext,CacheUtils.getStringMd5(history[i]))
                }
                // update
                val filei = tempFiles1[i]
                // Compresses to JPEG within the requested width, height and maxSize, and the
                // compressed file replaces the original at index i.
                val compressImage = Compressor.compress(mContext, filei) {
                    addResolution(param.width, param.height)
                    addFormat(Bitmap.CompressFormat.JPEG)
                    addSize(param.maxSize)
                }

                tempFiles1[i] = compressImage

                // cache compressed image data
                val key = CacheUtils.getStringMd5(history[i])
                cacheCompressImage = CacheCompressData(
                    compressImage.absolutePath,
                    key, System.currentTimeMillis()
                )
                CacheUtils.put(mContext,key, cacheCompressImage)
                Logger.debug("MakeupPreTask", " compress add image path:" + compressImage.absolutePath + ",md5:" + CacheUtils.getStringMd5(history[i]))
            }
            } catch (e: IndexOutOfBoundsException) {
                if (maxCount == 8) return@launch
                throw e
            }

            if (maxCount == 8) {
                return@launch
            }
            // The listener may return a list of replacement paths matched by index. Empty entries,
            // and paths whose files do not exist, leave the current file in place.
            val paths = stateListener?.checkCache(tempFiles1.map { it.absolutePath })
            if (paths != null) {
                for (i in paths.indices) {
                    val path = paths[i]
                    if (TextUtils.isEmpty(path)) {
                        continue
                    }
                    val file = File(path)
                    if (file.exists()) {
                        tempFiles1[i] = file
                    }
                }
            }

            val uploadList = ArrayList<Pair<String, String>>()
            for (file in tempFiles1) {
                // The upload cache key is built from the file key plus "_fusion". A URL younger
                // than 12 hours is reused without uploading.
                val key = CacheUtils.getFileKey(file) + "_fusion"
                val cacheData = CacheUtils.get(mContext,key, CacheData::class.java)
                if (cacheData != null
                    && System.currentTimeMillis() - cacheData.t < 43200000L
                    && !TextUtils.isEmpty(cacheData.url)
                ) {
                    imageResults.add(Pair(key, cacheData.url))
                } else {
                    //delete old cache if exists
                    if (cacheData != null) {
                        CacheUtils.remove(mContext,key)
                    }

                    uploadList.add(Pair(key, file.absolutePath))
                    // An empty URL marks a slot that uploadFaceImageSuccess fills later, so the
                    // final URL list keeps the input order. For example, with a cached A and
                    // uncached B and C, imageResults holds [A-url, "", ""] and the two returned
                    // URLs fill B and C in turn.
                    imageResults.add(Pair(key, ""))
                }
            }
            // maskResults is cleared here, after the cache pass, so it starts empty for every
            // upload.
            lastInputKey = null
            maskResults.clear()
            if (uploadList.size > 0) {
                val parts = ArrayList<MultipartBody.Part>()
                for (pair in uploadList) {
                    try {
                        // A file for which createPart throws NullPointerException is left out of
                        // the upload, and its empty slot in imageResults is removed.
                        val part = CacheUtils.createPart(pair.second, "files", pair.first)
                        parts.add(part)
                    } catch (e: NullPointerException) {
                        // skip this file
                        imageResults.remove(Pair(pair.first, ""))
                    }
                }
                // The request fails with 31700 only when no part could be built at all.
                if (parts.isEmpty()) {
                    Log.e("MakeupPreTask", "MakeupPreTask::Error! fun->requestAIGC params error, finish")
                    handleError(31700, "internal error!")
                    return@launch
                }

                //upload images
                maxCount = 2
                stateCallback?.invoke(maxCount, this@MakeupPreTask)
                var md5List = history
                stateListener?.onUploadStart(md5List, tempFiles1.map { it.absolutePath })
                stateListener?.onEvent("AIface_loadingPage_upload")
                mService.uploadImages(mContext, cacheKey, content, parts)
            } else {
                // When every image already has a cached URL, the upload step is skipped and
                // detection starts at once with those URLs.
                maxCount = 3
                stateCallback?.invoke(maxCount, this@MakeupPreTask)
                var oriPathList = tempFiles1.map { it.absolutePath }
                var inputPathList = imageResults.map { it-> it.second }
                stateListener?.onUploadFinished(history, oriPathList, inputPathList)
                var oriPaths = content
                mService.createPictureDetectTask(
                    mContext,
                    cacheKey,
                    content,
                    imageResults.map { it -> it.second }
                )
            }
        }
    }

    /**
     * Code 5000 first raises mode while mode is below 2 and isEnabled is true, and detection is
     * requested again in that case. Every other code, and 5000 once mode reaches 2, reports onError
     * when cancel is true and then ends the task. onError must come before start3, because start3
     * sets stateListener to null.
     */
    private fun handleError(c: Int, d: String, cancel: Boolean = true) {
        if (c == 5000) {
            if (mode < 2 && isEnabled) {
                mode++
                mService.createPictureDetectTask(
                    mContext,
                    cacheKey,
                    content,
                    imageResults.map { it -> it.second }
                )
            } else {
                if (cancel) {
                    stateListener?.onError(c, d)
                }
                start3()
            }
        }
        else {
            if (cancel) {
                stateListener?.onError(c, d)
            }
            start3()
        }
    }

    override fun onCancelFailure(t: Throwable?) {}

    override fun onCancelSuccess(response: Response<CancelResponse>?) {}

    override fun requestPictureDetectSuccess(response: Response<PictureDetectResponse>?) {
        if (response?.body() != null) {
            val body = response.body()!!
            val data = body.d
            if (body.c == 200 && data != null) {
                // checkPass needs a non-null height and a positive width. It is only logged, and
                // the detection result is delivered either way.
                val checkPass = data.width != null && data.height != null && data.width!! > 0
                val msg =
                    "c=" + body.c + ", checkPass=" + checkPass + ", msg="+body.m + " "
                if (!checkPass) {
                    Log.e("MakeupPreTask","MakeupPreTask::Error! fun->requestPictureDetectSuccess, cause=$msg")
                }
                // Only the first image is reported: its original path, its compressed file path
                // and its uploaded URL, with "" for any that are missing.
                stateListener?.onDetectResult(
                    DetectResult(
                        data,
                        history.firstOrNull() ?: "",
                        tempFiles.firstOrNull()?.absolutePath ?: "",
                        imageResults.firstOrNull()?.second?:""
                    )
                )
                stateListener?.onFinish()
                // The task ends after a successful detection, so later service callbacks find no
                // listener and maxCount set to 8.
                start3()
            } else {
                var msg: String
                if (data == null) {
                    msg = "code=" + body.c + ", d=null, msg=" + body.m
                } else {
                    msg = "code=" + body.c + ", msg=" + body.m
                }
                // The server's own code is passed through unchanged, so a body code of 5000 goes
                // to the mode step in handleError.
                handleError(body.c , msg)
                Log.e("MakeupPreTask","MakeupPreTask::Error! fun->requestPictureDetectSuccess, cause=$msg")
            }
        } else {
            var msg: String
            val code: Int
            // A null response gives code 0. Otherwise the HTTP status code is used.
            if (response == null) {
                msg = "response=null"
                code = 0
            } else if (response.body()==null) {
                msg = "body=null, code=" + response.code() + ", msg=" + response.message()
                code = response.code()
            } else {
                msg = "code=" + response.code() + ", msg=" + response.message()
                code = response.code()
            }
            handleError(code, msg)
            Log.e("MakeupPreTask","MakeupPreTask::Error! fun->requestPictureDetectSuccess, cause=$msg")
        }
    }

    override fun onUploadFailure(t: Throwable?) {}

    override fun onAIGCFailure(t: Throwable?) {}

    override fun onMessage(msg: Message) {
    }

    override fun getTaskType(): Int {
        // 4 is the task type value that this class reports.
        return 4
    }

    override fun startByJobId(jobId: String, strenth: Float) {
        //nothing to do
    }

    fun setup(
        templateid: String,
        service: MakeupServer,
        autoDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        userid: String,
        signKey: String,
        userLevel: Int,
        token: String,
        ifTest: Boolean
    ) {
        // Maps setup's arguments onto inherited fields, for example userid to cacheKey, userLevel
        // to retryCount, saveDir to jobId and signKey to content. submit and the service calls
        // read them under those names.
        this.isTest = ifTest
        this.resultUrl = templateid
        this.mService = service
        this.cacheKey = userid
        this.retryCount = userLevel
        this.isCancelled = autoDownload
        this.downloader = downloader
        this.progressLimit = if (autoDownload) 90 else 95
        this.jobId = saveDir
        this.content = signKey
        this.traceId = token
        mService.setListener(this)
    }

    override fun reset() {
    }

    override fun requestPictureDetectFailure(t: Throwable?) {
        val msg =  (t?.message ?: "Unknown")
        Log.e("MakeupPreTask","MakeupPreTask::requestPictureDetectFailure, cause=$msg")
        // A detection request that fails in transport is reported with code -1 and the exception
        // message, or "Unknown" when there is none.
        handleError(-1, msg)
    }

    override fun onNetworkError(t: Throwable) {
        // handleNetworkError turns the throwable into a code and message based on 100000. Those
        // are passed to handleError as they are.
        val error = handleNetworkError(100000, t)
        handleError(error.mCode, error.mMessage)
    }

    override fun onAIGCSuccess(response: Response<AIGCResult>?) {}

    override fun uploadFaceImageSuccess(response: Response<UploadImageResponse>?) {
        if (response?.body() != null) {
            val body = response.body()!!
            // Returned URLs are matched in order to the empty slots of imageResults, and each new
            // URL is cached under the slot's key with the current time. Any URLs left over fill
            // empty slots in maskResults. URLs beyond both lists are dropped.
            if (body.c == 200 && !body.d.isNullOrEmpty()) {
                val url = body.d
                for (i in url.indices) {
                    var isAdd = false
                    for (j in imageResults.indices) {
                        if (TextUtils.isEmpty(imageResults[j].second)) {
                            val key = imageResults[j].first
                            imageResults[j] = Pair(key, url[i])
                            CacheUtils.put(mContext,key, CacheData(url[i],key, System.currentTimeMillis()))
                            isAdd = true
                            break
                        }
                    }
                    if (!isAdd) {
                        for (j in maskResults.indices) {
                            if (TextUtils.isEmpty(maskResults[j].second)) {
                                val key = maskResults[j].first
                                maskResults[j] = Pair(key, url[i])
                                Logger.debug("MakeupPreTask","Cache mask, md5= $key , url=" + url[i])
                                CacheUtils.put(mContext,key, CacheData(url[i],key, System.currentTimeMillis()))
                                break
                            }
                        }
                    }
                }

                // Moves to state 3 and starts detection with the full URL list. Any slot with no
                // returned URL is still sent as "".
                maxCount = 3
                stateCallback?.invoke(maxCount, this)
                var inputlist = imageResults.map { it -> it.second }
                stateListener?.onUploadFinished(history, tempFiles.map { it.absolutePath }, inputlist)

                mService.createPictureDetectTask(
                    mContext,
                    cacheKey,
                    content,
                    imageResults.map { it -> it.second }
                )

            } else {
                var msg: String
                if (body.d == null) {
                    msg = "code=" + body.c + ", body.d(url)=null, msg=" + body.m
                } else {
                    msg = "code=" + body.c + ", msg=" + body.m
                }
                stateListener?.onFailure("AIface_loadingPage_upload_failed", msg)
                Log.e("MakeupPreTask","MakeupPreTask::Error! fun->uploadFaceImageSuccess, cause= $msg")
                // Server-side upload failures add 120000 to the body code. Transport failures
                // below add 110000 to the HTTP code, so a null response gives 110000.
                handleError(body.c + 120000,msg)
            }
        } else {
            var msg: String
            val code: Int
            if (response == null) {
                msg = "response=null"
                code = 0
            } else if (response.body()==null) {
                msg = "body=null, code=" + response.code() + ", msg=" + response.message()
                code = response.code()
            } else {
                msg = "code=" + response.code() + ", msg=" + response.message()
                code = response.code()
            }
            stateListener?.onFailure("AIface_loadingPage_upload_failed", msg)
            Log.e("MakeupPreTask","MakeupPreTask::Error! fun->uploadFaceImageSuccess, case=$msg")
            handleError(code + 110000,msg)
        }
    }

    override fun onAIGCResultSuccess(response: Response<AIGCResult>?) {}

    /**
     * Ends the task only once, because a second call sees maxCount set to 8 and returns. It
     * detaches this task from the service and drops stateListener before reporting 8, then clears
     * the shared lists and counters. submit will then do nothing, because maxCount stays nonzero.
     */
    override fun start3() {
        if (maxCount == 8) return
        mService.setListener (null)
        stateListener = null
        maxCount = 8
        stateCallback?.invoke(maxCount, this)
        imageResults.clear()
        maskResults.clear()
        tempFiles.clear()
        startTime = 0
        pendingCount = 0
        uploadStep = 0
    }
}
