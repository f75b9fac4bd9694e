/*
 * Runs one image-to-video job as a chain of callbacks. submit compresses and checks photos on an
 * IO coroutine, then posts back to mainHandler to upload or create. The server's answers arrive
 * through AiVideoCallback and UploadCallback and move mMode forward. Polling is a MSG_QUERY
 * message re-sent one second after each running answer. Every guard reads mMode, so a late answer
 * for an older state is dropped, and every failure ends in start3.
 */
package com.cydelor.ai.image2video

import android.content.Context
import android.os.Message
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.downloader.DownloadListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import sign.CacheUtils
import java.io.File

/**
 * One image-to-video job: compresses the photos (12 h cache), uploads those with no fresh URL
 * (12 h cache by MD5), creates the job of its [p2Type], polls it with its progress until it
 * answers the video's URL, and downloads the video into the save folder. States: 1 compress,
 * 2 upload, 3 create, 4 poll, 5 download, 6 done, 7 cancelled, 8 released.
 */
class Image2VideoTask(private val mContext: Context) : BaseFaceTask(mContext), AiVideoCallback,
    AiFaceServer.UploadCallback {

    /**
     * configure must run before submit, startByJobId, reset or start3, or this lateinit access
     * throws.
     */
    private lateinit var mService: Image2VideoServer
    var p2Type: P2Type = P2Type.AiVideoLtx
    var effectType: Int? = null
    var imageEffectType: Int? = null
    var prompt: String? = null
    var quality: Int? = null
    /** Called on each state change, with the task (the client drops the task at 8). */
    var progressCallback2: ((Int, Image2VideoTask) -> Unit)? = null
    /**
     * One entry per photo, in order: its cache key and its known URL, or "" until the upload fills
     * it; this order is the order of the URLs sent to create.
     */
    private val cacheUrlList = mutableListOf<Pair<String, String>>()

    override val taskType: Int get() = 4

    /**
     * Download is on only when saveDir is non-empty, and registering this task as the server's
     * callback routes every answer here.
     */
    fun configure(service: Image2VideoServer, saveDir: String?, userId: String, signKey: String) {
        mService = service
        outputPath = saveDir
        autoDownload = !saveDir.isNullOrEmpty()
        mUserId = userId
        signature = signKey
        service.setCallback(this)
    }

    /** Shows [progress] (the steps of a progress animation). */
    fun advanceProgressOf(progress: Float) {
        currentProgress = progress
        mTaskListener?.onProgressUpdate(progress)
    }

    /**
     * progressCallback2 hears every change, which is how the client drops the task at 8.
     */
    private fun setState(state: Int) {
        mMode = state
        progressCallback2?.invoke(state, this)
    }

    override fun submit(request: AiFaceRequestParam) {
        // Only a fresh task (state 0) submits, so a second submit is ignored.
        if (mMode != 0) return
        // Paths that are not existing files are dropped silently; the error comes only when none
        // remain.
        val paths = request.images.orEmpty().filter { File(it).isFile }
        if (paths.isEmpty() || outputPath.isNullOrEmpty()) {
            reportError(31100, "params error!")
            return
        }
        p2Type = request.p2Type ?: p2Type
        effectType = request.effectsType
        imageEffectType = request.imageEffectType
        prompt = request.customPrompt
        quality = request.customQuality
        setState(1)
        mTaskListener?.onStart()
        CoroutineScope(Dispatchers.IO).launch {
            val parts = mutableListOf<okhttp3.MultipartBody.Part>()
            val failure = runCatching { for (path in paths) {
                val key = CacheUtils.getStringMd5(path)
                val kept = CacheUtils.getCache(mContext, key, BaseModel.CacheCompressData::class.java)
                // The compressed copy is reused only if it is under 12 h old (43200000 ms), still
                // on disk and not older than the source; one made 13 h ago is compressed again.
                val compressed = if (kept != null && System.currentTimeMillis() - kept.t < 43200000L && File(kept.path).exists() && File(path).lastModified() <= kept.t) {
                    File(kept.path)
                } else {
                    Compressor.compress(mContext, File(path)) {
                        CompressedImageOptions(request.width, request.height, request.fileSize)(this)
                    }.also { CacheUtils.putCache(mContext, key, BaseModel.CacheCompressData(it.absolutePath, key, System.currentTimeMillis())) }
                }
                // A photo with a cached URL records it; otherwise it records "" and adds a part
                // under key k, so parts follow the order of the empty entries.
                checkCache("_fusion", compressed, { data, k -> cacheUrlList.add(k to data.url) }) { _, k ->
                    cacheUrlList.add(k to "")
                    parts.add(CacheUtils.createFilePart(compressed.absolutePath, "files", k))
                }
            } }.exceptionOrNull()
            mainHandler.post {
                // A reset or release during compression changes mMode, so the result is dropped.
                if (mMode != 1) return@post
                // A photo that cannot be read or compressed ends the job, as a missing file does.
                if (failure != null) return@post reportError(31600, failure.message)
                // When every photo already has a URL, the upload is skipped.
                if (parts.isEmpty()) createTask() else {
                    setState(2)
                    mService.uploadImages(mContext, mUserId.orEmpty(), signature.orEmpty(), parts)
                }
            }
        }
    }

    override fun onUploadResponse(response: Response<BaseModel.UploadImageResponse>?) {
        val body = response?.body()
        if (body == null || body.c != 200) {
            // The code is the HTTP code plus 110000: 500 gives 110500, and a null response gives
            // 110000.
            reportError((response?.code() ?: 0) + 110000, body?.m ?: "upload failed")
            return
        }
        // The nth empty entry takes body.d[n] and is cached under its key; if the server returns
        // fewer URLs, the rest stay "".
        var next = 0
        cacheUrlList.forEachIndexed { i, (key, url) ->
            if (url.isEmpty() && next < body.d.size) {
                val uploaded = body.d[next++]
                cacheUrlList[i] = key to uploaded
                CacheUtils.putCache(mContext, key, BaseModel.CacheData(uploaded, key, System.currentTimeMillis()))
            }
        }
        createTask()
    }

    override fun onUploadFailure(throwable: Throwable?) = networkError(110000, throwable)

    private fun createTask() {
        setState(3)
        val urls = cacheUrlList.map { it.second }
        imageUrls.clear()
        imageUrls.addAll(urls)
        // Only GX gets the effect, prompt and quality; every other type goes to the LTX create.
        when (p2Type) {
            P2Type.GX_AiVideoP2V -> mService.createGXAiVideoTask(
                mContext, mUserId.orEmpty(), signature.orEmpty(), urls, userLevel, effectType, imageEffectType, prompt, quality
            )
            else -> mService.createAiVideoLtxTask(mContext, mUserId.orEmpty(), signature.orEmpty(), urls, userLevel, effectType)
        }
    }

    override fun onCreateTaskResponse(response: Response<*>?) {
        // A job exists only for an Image2VideoResponse with c 200 and a non-null d.
        val job = (response?.body() as? Image2VideoResponse)?.takeIf { it.c == 200 }?.d
        if (job == null) {
            reportError((response?.code() ?: 0) + 120000, (response?.body() as? Image2VideoResponse)?.m)
            return
        }
        requestId = job.jobId
        setState(4)
        mTaskListener?.onTaskStarted(this)
        // waitTime times 1000: 30 gives 30000.
        mTaskListener?.onElapsed((job.waitTime * 1000).toLong())
        mainHandler.sendEmptyMessageDelayed(MSG_QUERY, 1000)
    }

    override fun onCreateTaskFailure(e: Throwable?) = networkError(120000, e)

    override fun onMessage(msg: Message) {
        // A queued query is ignored unless the task is polling.
        if (msg.what != MSG_QUERY || mMode != 4) return
        val jobId = requestId ?: return
        when (p2Type) {
            P2Type.GX_AiVideoP2V -> mService.queryGXAiVideoTask(mContext, mUserId.orEmpty(), jobId, signature.orEmpty())
            else -> mService.queryAiVideoLtxTask(mContext, mUserId.orEmpty(), jobId, signature.orEmpty())
        }
    }

    /** A poll's answer: progress while the job runs, then its video (the LTX create answers here too). */
    override fun onResponse(response: Response<*>?) {
        // The LTX create answers through onResponse, so in state 3 the answer is handled as the
        // create's.
        if (mMode == 3) return onCreateTaskResponse(response)
        if (mMode != 4) return
        val body = response?.body() as? Image2VideoResponse
        val job = body?.d
        if (body == null || body.c != 200 || job == null) {
            reportError(5000, body?.m ?: "body=null, code=${response?.code()}")
            return
        }
        // Each good answer resets the count, so every failure streak gets two retries again.
        retryCount = 0
        when (job.jobStatus) {
            "success" -> job.responseUrls.firstOrNull()?.let { download(it) } ?: reportError(130001, "no result")
            "failed", "fail" -> reportError(130002, job.jobReason)
            else -> {
                // Each running answer moves a quarter of the way to 90: 0, 22.5, 39.375 and so on.
                // It never passes 90, which leaves 90 to 100 for the download.
                currentProgress = (currentProgress + (90f - currentProgress) / 4).coerceAtMost(90f)
                mTaskListener?.onProgressUpdate(currentProgress)
                mainHandler.sendEmptyMessageDelayed(MSG_QUERY, 1000)
            }
        }
    }

    /** A failed poll is 5000, which is asked again twice before the job fails (as the AI tasks do). */
    override fun onFailure(e: Throwable?) = if (mMode == 3) networkError(120000, e) else reportError(5000, e?.message)

    private fun download(url: String) {
        outputUrl = url
        mTaskListener?.onResultUrlChanged(url)
        // Without download, the task reports a null path and is released without reaching state 6.
        if (!autoDownload || downloader == null) {
            mTaskListener?.onDownloadComplete(null)
            start3()
            return
        }
        setState(5)
        // The file is named by the current time in ms inside outputPath.
        val path = "$outputPath${File.separator}${System.currentTimeMillis()}.mp4"
        downloader!!.download(url, path, object : DownloadListener {
            override fun onStart() { mTaskListener?.onDownloadStart(url) }
            override fun onProgress(progress: Int) {
                // Download percent 0 to 100 maps to 90 to 100: 50 gives 95.
                mTaskListener?.onProgressUpdate(90f + progress / 10f)
            }
            override fun onDownloadFailure(code: Int, msg: String?) = reportError(code, msg)
            override fun onFinish(path: String?) {
                if (path == null) return reportError(434100, "save failed!")
                resultSavePath = path
                setState(6)
                currentProgress = 100f
                mTaskListener?.onProgressUpdate(100f)
                mTaskListener?.onDownloadComplete(path)
                mTaskListener?.onIdle()
                start3()
            }
        })
    }

    private fun networkError(requestCode: Int, e: Throwable?) {
        val error = handleNetworkError(requestCode, e)
        reportError(error.code, error.message)
    }

    fun reportError(code: Int, msg: String?) {
        Log.e("Image2VideoTask", "failed: $code $msg")
        // Only code 5000 while polling retries, at most twice, each by re-sending the query after
        // 1 s; the third such failure goes on to fail the job.
        if (code == 5000 && mMode == 4 && retryCount < 2) {
            retryCount++
            mainHandler.sendEmptyMessageDelayed(MSG_QUERY, 1000)
            return
        }
        // Pending queries are cleared before the failure is reported, then the task is released.
        mainHandler.removeCallbacksAndMessages(null)
        mTaskListener?.onTaskFailed(code, msg)
        start3()
    }

    /**
     * Resumes polling a job that already exists at the given progress, skipping compress, upload
     * and create; the first query goes out at once.
     */
    override fun startByJobId(jobId: String, progress: Float) {
        if (mMode != 0) return
        requestId = jobId
        currentProgress = progress
        setState(4)
        mainHandler.sendEmptyMessage(MSG_QUERY)
    }

    /** Cancels a created job on the server and stops polling. */
    override fun reset() {
        val jobId = requestId
        // Only a GX job in poll or download is cancelled on the server; other types just stop
        // locally.
        if (jobId != null && mMode in 4..5 && p2Type == P2Type.GX_AiVideoP2V) {
            mService.cancelGXAiVideoTask(mContext, mUserId.orEmpty(), signature.orEmpty(), jobId)
        }
        mainHandler.removeCallbacksAndMessages(null)
        // reset does not call start3, so the listener and the server callback stay attached; state
        // 7 or 8 is left as it is.
        if (mMode < 7) setState(7)
    }

    /** Releases the task: no more events reach its listener. */
    override fun start3() {
        // Releasing twice does nothing.
        if (mMode == 8) return
        mainHandler.removeCallbacksAndMessages(null)
        // After this, late answers and events reach no one; setState(8) comes last so that
        // progressCallback2 still tells the client to drop the task.
        mService.setCallback(null)
        mTaskListener = null
        setState(8)
        cacheUrlList.clear()
    }

    companion object {
        private const val MSG_QUERY = 1
    }
}
