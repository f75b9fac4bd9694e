/*
 * Uploads local images, or a single video, for an AI face task and reports its progress as staged
 * integer values and listener callbacks. start checks the inputs. On an IO coroutine it then
 * compresses images, reusing a 12-hour compression cache, looks up earlier upload URLs by content
 * hash, and sends only uncached files through UploadServer. The server answers through
 * onUploadImageResponse, onUploadVideoResponse or onFailure, which fill placeholder slots, store
 * the new URLs, report completion or an error and then call finish. maxCount is the stage marker
 * that every path shares: 1 preparing, 2 uploading, 3 uploaded, 7 aborted, 8 finished.
 */
package com.cydelor.ai.downloader

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.util.Log
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.base.BaseModel.CacheCompressData
import com.cydelor.ai.base.BaseModel.CacheData
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.util.FileUtils
import com.cydelor.common.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.cydelor.ai.base.ImageUploadApi
import sign.AiTaskCallback
import sign.CacheUtils
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Registers itself as the UploadServer's listener in bindServer and start, so server results come
 * back through the overridden callbacks below.
 */
open class UploaderTask(mContext: Context, private val host: String) : BaseFaceTask(mContext), MediaPreviewAdapter {

    companion object {
        private const val TAG = "UploaderTask"
        /**
         * Built by the first createServer call and then reused by every instance, so the host and
         * timeout of the first task that builds it apply to all later tasks.
         */
        private var sharedService: ImageUploadApi? = null
        /**
         * Each new instance's init overwrites it.
         */
        private var packageName: String? = null

        /**
         * Rebuilds the request with no changes and proceeds, so the chain continues with an
         * equivalent request.
         */
        private fun passThrough(chain: Interceptor.Chain): okhttp3.Response {
            return chain.request().newBuilder()
                .build()
                .run(chain::proceed)
        }
    }

    /**
     * Receives the new stage value and this task whenever maxCount changes: 1, 2 and 3 during a
     * run, 7 on reset and 8 on finish.
     */
    var stageListener: ((Int, UploaderTask) -> Unit)? = null

    private var jobId2: String? = null
    private var cancelTask: Runnable? = null
    private var cancelCallback: Runnable? = null
    private val appContext: Context = mContext
    /**
     * Holds one entry per file that needs a URL, as a content-hash key and a URL; an empty URL
     * marks a file still waiting for upload. Its order follows tempFiles, and the response
     * handlers rely on that order when they fill the slots.
     */
    private val imageCache = mutableListOf<Pair<String, String>>()
    /**
     * Same shape as imageCache. Response values go here only once no empty imageCache slot is
     * left, and its first value becomes the maskUrl header.
     */
    private val maskCache = mutableListOf<Pair<String, String>>()
    /**
     * Assigned only in bindServer; finish reads it, so it must be set before finish or reset runs.
     */
    private lateinit var mServer: UploadServer

    // 网络请求超时时间
    private var timeoutMillis: Long = 60 * 1000L

    /**
     * Logs full request and response bodies through Logger.debug, and runs after the pass-through
     * interceptor.
     */
    private var loggingInterceptor: HttpLoggingInterceptor? =
        HttpLoggingInterceptor { message ->
            Logger.debug(TAG, message)
        }.setLevel(HttpLoggingInterceptor.Level.BODY)

    init {
        packageName = mContext.packageName
    }

    /**
     * Raises any stage below 7, such as 2 while uploading, to 7 and reports it. At 7 or 8 nothing
     * is reported here.
     */
    private fun setAborted() {
        if (maxCount < 7) {
            maxCount = 7
            stageListener?.invoke(maxCount, this)
        }
    }

    /**
     * Makes a new UploadServer on every call, but all of them wrap the single shared Retrofit
     * service.
     */
    private fun createServer(): UploadServer {
        val service = if (sharedService != null) {
            sharedService as ImageUploadApi
        } else {
            createRetrofitService(host).also {
                sharedService = it
            }
        }
        return UploadServer(appContext, service)
    }

    private fun createRetrofitService(host: String): ImageUploadApi {
        val timestamp = System.currentTimeMillis() / 1000

        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .addInterceptor { chain ->
                passThrough(chain)
            }
            .addInterceptor(loggingInterceptor!!)
            .build()

        // Retrofit's baseUrl rejects a URL whose path does not end in "/", so host must meet that
        // rule or service creation throws.
        return Retrofit.Builder()
            .client(client)
            .baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ImageUploadApi::class.java)
    }

    /**
     * Copies userid and signKey into the inherited cacheKey and signature fields and makes this task
     * the server's listener. start calls it only while mServer is uninitialized.
     */
    private fun bindServer(uploadServer: UploadServer, userid: String, signKey: String) {
        mServer = uploadServer
        cacheKey = userid
        signature = signKey
        mServer.run {
            listener = this@UploaderTask
        }
    }

    fun setJobId2(id: String?) {
        jobId2 = id
    }

    /**
     * Every failure path ends here. The state listener hears the code before finish detaches it;
     * in the reverse order the error would never reach it.
     */
    fun onError(code: Int, msg: String) {
        stateListener?.onError(code, msg)
        finish()
    }

    /**
     * handleNetworkError converts the throwable using base 100000, and the resulting code and
     * message go to onError.
     */
    override fun onFailure(t: Throwable) {
        Log.e(TAG, "UploaderTask::Error! fun->requestAIGCFailure, throwable = $t")
        val data = handleNetworkError(100000, t)
        onError(data.code, data.message)
    }

    override fun onMessage(msg: Message) {

    }

    override fun submit(aiFaceRequestParam: AiFaceRequestParam) {
    }

    override fun startByJobId(jobId: String, duration: Float) {
    }

    override val taskType: Int get() = 8

    override fun start3() {
    }

    /**
     * Returns at once when the stage is already 8, so repeated calls from callbacks, errors and
     * reset do nothing. Both listeners are detached before 8 is reported, so only the progress
     * listener sees the final stage.
     */
    fun finish() {
        if (maxCount == 8) {
            return
        }
        cancelTask = null
        cancelCallback = null
        // mServer is lateinit, so calling finish or reset before the first start throws
        // UninitializedPropertyAccessException.
        mServer.run { listener = null }

        stateListener = null
        maxCount = 8
        stageListener?.invoke(maxCount, this)
        imageCache.clear()
        maskCache.clear()
        tempFiles.let {
            it.clear()
        }
    }

    /**
     * Reports 7 when the stage is below 7, then moves on to 8 through finish.
     */
    override fun reset() {
        setAborted()
        finish()
    }

    var stateListener: AiTaskCallback? = null
    private val history = mutableListOf<String>()

    /**
     * Runs at most once per instance, because any stage above 0, including 8 after finish, makes
     * it return. type 0 uploads images and type 1 uploads the first path as a video. width, height
     * and maxSize, in bytes, limit image compression.
     */
    fun start(
        userid: String,
        signKey: String,
        srcImagesPath: List<String>,
        width: Int = 1280,
        height: Int = 1280,
        maxSize: Long = 1024 * 1024,
        type: Int = 0
    ) {
        if (maxCount > 0) {
            return
        }
        if (!this::mServer.isInitialized) {
            bindServer(createServer(), userid, signKey)
        }
        // A single path containing "http" puts the whole list into network mode: existence checks
        // and compression are skipped and no upload request is sent.
        val hasNetworkImg = srcImagesPath.any { it.contains("http") }
        if (!hasNetworkImg) {
            // Fails with 31500 at the first missing local file, before history or any stage
            // changes.
            srcImagesPath.forEach {
                if (File(it).exists().not()) {
                    onError(31500, "invalid parameter")
                    return
                }
            }
        }
        // history keeps the original inputs so the response callbacks can pass them to
        // onUploadComplete.
        history.clear()
        history.addAll(srcImagesPath)
        // Needed because finish sets the server's listener to null.
        mServer.run { listener = this@UploaderTask }
        tempFiles.clear()
        when (type) {
            0 -> { // 图片上传
                // 压缩并进行md5校验，max-size单位byte
                // 开启协程处理
                CoroutineScope(Dispatchers.IO).launch {
                    val compressedPaths = mutableListOf<Pair<String, String>>()
                    if (!hasNetworkImg) {
                        tempFiles.addAll(srcImagesPath.map { File(it) })
                        // The stage-8 check after onUploadStart catches a finish or reset that ran
                        // during that callback or on another thread.
                        maxCount = 1
                        stageListener?.invoke(maxCount, this@UploaderTask)
                        stateListener?.onUploadStart()
                        if (maxCount == 8) {
                            // 中止类型
                            return@launch
                        }
                        try {
                        repeat(tempFiles.size) {
                            if (!FileUtils.exists(tempFiles[it])) {
                                onError(31600, "file does not exist!")
                                return@launch
                            }
                            // 压缩的缓存
                            val compressKey = CacheUtils.md5(srcImagesPath[it] + CacheUtils.getFileMd5(tempFiles[it]))
                            val cacheCompress: CacheCompressData? =
                                CacheUtils.getCache(appContext, compressKey, CacheCompressData::class.java)
                            if (cacheCompress != null) {
                                Logger.debug(TAG, " compress has cache:${cacheCompress.path},md5:${CacheUtils.md5(srcImagesPath[it])}")
                                // 检查compress文件是否存在
                                if (File(cacheCompress.path).exists()) {
                                    Logger.debug(TAG, " compress file is exists：" + cacheCompress.path)
                                } else {
                                    Logger.debug(TAG, " compress file not found：" + cacheCompress.path)
                                }
                            } else {
                                Logger.debug(TAG, " compress no cache:,md5:${CacheUtils.md5(srcImagesPath[it])}")
                            }
                            // 缓存有效期 12 小时
                            if (cacheCompress != null && System.currentTimeMillis() - cacheCompress.t < 43200000L && !cacheCompress.path.isNullOrEmpty() && File(cacheCompress.path).exists()) {
                                // 压缩缓存有效
                                Logger.debug(TAG, "find compress image")
                                tempFiles[it] = File(cacheCompress.path)
                            } else {
                                if (cacheCompress != null) {
                                    Logger.debug(TAG, "expire,delete compress file")
                                    CacheUtils.removeCache(
                                        appContext,
                                        compressKey
                                    ) // delete expire
                                }
                                // The compressed file replaces the entry at the same index, which
                                // keeps tempFiles aligned with srcImagesPath. Its path and the
                                // current time are cached so that a run within 12 hours skips
                                // compression.
                                tempFiles[it] = Compressor.compress(appContext, tempFiles[it]) {
                                    // 尺寸限制
                                    addResolution(width, height)
                                    addFormat(Bitmap.CompressFormat.JPEG)
                                    addSize(maxSize)
                                }
                                // 写入压缩缓存
                                CacheUtils.putCache(appContext, compressKey, CacheCompressData(tempFiles[it].absolutePath, compressKey, System.currentTimeMillis()))
                                Logger.debug(TAG, " compress add image path:" + tempFiles[it].absolutePath + ",md5:" + compressKey)
                            }
                        }
                        } catch (e: IndexOutOfBoundsException) {
                            if (maxCount != 8) throw e
                            return@launch
                        }
                        if (maxCount == 8) {
                            // 中止类型
                            return@launch
                        }
                        val paths = tempFiles.map { it.absolutePath }
                        // The listener may swap files by index. A non-empty path to an existing
                        // file replaces tempFiles at that index; an empty or missing path keeps
                        // the compressed file.
                        val filteredPaths = stateListener?.filterPaths(paths)
                        filteredPaths?.forEachIndexed { index, path ->
                            if (path.isNotEmpty()) {
                                val file = File(path)
                                if (file.exists()) {
                                    tempFiles[index] = file
                                }
                            }
                        }

                        tempFiles.forEach {
                            // The upload cache key is the MD5 of the file content plus "_fusion",
                            // so identical bytes reuse one URL whatever their path.
                            val md5Key = CacheUtils.getFileMd5(it) + "_fusion"
                            // 读取任务缓存,任务key = md5+"_fusion"
                            val cacheData: CacheData? = CacheUtils.getCache(appContext, md5Key, CacheData::class.java)
                            // A cached URL younger than 12 hours fills the slot directly.
                            // Otherwise the file is queued and an empty placeholder is added in
                            // the same order, and the response handlers fill those placeholders in
                            // sequence.
                            if (cacheData != null && System.currentTimeMillis() - cacheData.t < 43200000L && !cacheData.url.isNullOrEmpty()) {
                                imageCache.add(Pair(md5Key, cacheData.url))
                            } else {
                                if (cacheData != null) {
                                    CacheUtils.removeCache(appContext, md5Key)//delete expire
                                }
                                compressedPaths.add(Pair(md5Key, it.absolutePath))
                                imageCache.add(Pair(md5Key, ""))
                            }
                        }
                    }

                    // Each run clears jobId2 and maskCache before deciding whether an upload is
                    // needed.
                    setJobId2(null)
                    maskCache.clear()
                    // Network inputs, or local files whose URLs are all cached, complete without a
                    // request. In network mode imageCache and tempFiles are empty, so the reported
                    // lists are empty too.
                    if (hasNetworkImg || compressedPaths.isEmpty()) {
                        maxCount = 3
                        stageListener?.invoke(maxCount, this@UploaderTask)
                        stateListener?.onUploadComplete(srcImagesPath, tempFiles.map { it.absolutePath }, imageCache.map { it.second })
                        val find = maskCache.map { it.second }.getOrNull(0)
                        Logger.debug(TAG, "mask used to create task directly= $find")
                        find?.run {
                            if (find.isNotEmpty()) {
                                headers.put("maskUrl", find)
                            }
                        }
                        finish()
                    } else {
                        // Each queued file becomes a "files" part named by its cache key. A file
                        // whose part creation throws NullPointerException is skipped, and if no
                        // part is left the run fails with 31700.
                        val parts = ArrayList<MultipartBody.Part>()
                        compressedPaths.forEach {
                            try {
                                val part = CacheUtils.createFilePart(it.second, "files", it.first)
                                parts.add(part)
                            } catch (e: NullPointerException) {
                                // 无法生成上传数据的文件跳过
                                imageCache.remove(Pair(it.first, ""))
                            }
                        }
                        if (parts.isEmpty()) {
                            Log.e(TAG, "UploaderTask::Error! fun->requestAIGC params error, finish")
                            onError(31700, "internal error!")
                            return@launch
                        }
                        // Stage 2 means the request is in flight. The result arrives through
                        // onUploadImageResponse or onFailure.
                        maxCount = 2
                        stageListener?.invoke(maxCount, this@UploaderTask)
                        stateListener?.onUploading(srcImagesPath, tempFiles.map { it.absolutePath })

                        // 通知上传开始，用于加载界面状态
                        stateListener?.logEvent("AIface_loadingPage_upload")

                        mServer.requestAigc(appContext, userid, signKey, parts)
                    }
                }
            }
            1 -> { // 单视频上传情况
                // 单文件数据处理
                CoroutineScope(Dispatchers.IO).launch {
                    val compressedPaths = mutableListOf<Pair<String, String>>()
                    // Uses only the first path and sends it without compression as one video/mp4
                    // "file" part. tempFiles stays empty here, so the local-path lists passed to
                    // the listeners are empty.
                    if (hasNetworkImg || FileUtils.exists(File(srcImagesPath[0]))) {
                        if (!hasNetworkImg) {
                            val md5Key = CacheUtils.getFileMd5(File(srcImagesPath[0])) + "_fusion"
                            val cacheData: CacheData? = CacheUtils.getCache(appContext, md5Key, CacheData::class.java)
                            if (cacheData != null && System.currentTimeMillis() - cacheData.t < 43200000L && !cacheData.url.isNullOrEmpty()) {
                                imageCache.add(Pair(md5Key, cacheData.url))
                            } else {
                                if (cacheData != null) {
                                    CacheUtils.removeCache(appContext, md5Key)
                                }
                                compressedPaths.add(Pair(md5Key, File(srcImagesPath[0]).absolutePath))
                                imageCache.add(Pair(md5Key, ""))
                            }
                        }
                        // compressedPaths is empty only when the video's content hash already has
                        // a URL younger than 12 hours.
                        if (hasNetworkImg || compressedPaths.isEmpty()) {
                            maxCount = 3
                            stageListener?.invoke(maxCount, this@UploaderTask)
                            stateListener?.onUploadComplete(srcImagesPath, tempFiles.map { it.absolutePath }, imageCache.map { it.second })
                            val find = maskCache.map { it.second }.getOrNull(0)
                            Logger.debug(TAG, "mask used to create task directly= $find")
                            find?.run {
                                if (find.isNotEmpty()) {
                                    headers.put("maskUrl", find)
                                }
                            }

                            finish()
                        } else {
                            maxCount = 2
                            stageListener?.invoke(maxCount, this@UploaderTask)
                            stateListener?.onUploading(srcImagesPath, tempFiles.map { it.absolutePath })

                            // 通知上传开始，用于加载界面状态
                            stateListener?.logEvent("AIface_loadingPage_upload")

                            val data = File(compressedPaths[0].second)
                            val fileBody: RequestBody = data.asRequestBody("video/mp4".toMediaTypeOrNull())
                            val part = MultipartBody.Part.createFormData("file", data.name, fileBody)

                            // The result arrives through onUploadVideoResponse or onFailure.
                            mServer.uploadFile(appContext, userid, signKey, part)
                        }
                    } else {
                        // Uses the same 31600 code as a missing image.
                        onError(31600, "file does not exist!")
                    }
                }
            }
        }
    }

    /**
     * Success needs a non-null body whose c is 200 and whose d is non-empty. Each element of d
     * fills the first empty imageCache slot, or after those the first empty maskCache slot, and is
     * cached under that slot's key; elements with no empty slot are dropped. Example: imageCache
     * [(k1,"u1"),(k2,""),(k3,"")] with d = [a,b] gives k2→a and k3→b.
     */
    override fun onUploadImageResponse(response: Response<BaseModel.UploadImageResponse>?) {
        if (response?.body() != null) {
            // 获取上传的图片链接，以及code码
            val body = response.body()!!
            if (body.c == 200 && !body.d.isNullOrEmpty()) {
                // 成功返回
                for (s in body.d) {
                    val find = imageCache.indexOfFirst {
                        it.second.isEmpty()
                    }
                    if (find >= 0) {
                        val path = imageCache[find].first
                        imageCache[find] = Pair(path, s)
                        CacheUtils.putCache(appContext, path, CacheData(s, path, System.currentTimeMillis()))
                    } else {
                        val findMask = maskCache.indexOfFirst {
                            it.second.isEmpty()
                        }
                        if (findMask >= 0) {
                            val path = maskCache[findMask].first
                            maskCache[findMask] = Pair(path, s)
                            Logger.debug(TAG, "Cache mask, md5= $path , url=$s")
                            CacheUtils.putCache(appContext, path, CacheData(s, path, System.currentTimeMillis()))
                        }
                    }
                }
                maxCount = 3
                stageListener?.invoke(maxCount, this@UploaderTask)
                // Reports the original inputs, the local files that were sent, and one URL per
                // slot in input order.
                stateListener?.onUploadComplete(history, tempFiles.map { it.absolutePath }, imageCache.map { it.second })
                val find = maskCache.map { it.second }.getOrNull(0)
                Logger.debug(TAG, "mask used to create task upload done = $find")
                find?.run {
                    if (find.isNotEmpty()) {
                        headers.put("maskUrl", find)
                    }
                }
                finish()
            } else {
                // The body's c is offset by 120000, so c = 500 gives code 120500. The failure also
                // goes to reportEvent before onError.
                val cause = if (body.d == null) {
                    "code=${body.c}, body.d(url)=null, msg=${body.m}"
                } else {
                    "code=${body.c}, msg=${body.m}"
                }
                stateListener?.reportEvent("AIface_loadingPage_upload_failed", cause)
                Log.e(TAG, "UploaderTask::Error! fun->uploadFaceImageSuccess, cause= $cause")
                onError(body.c + 120000, cause)
            }
        } else {
            // With no body, the HTTP status is offset by 110000, so a 404 gives 110404; a null
            // response gives 110000.
            var code = 0
            val errorInfo = when {
                response == null -> "response=null"
                response.body() == null -> {
                    code = response.code()
                    "body=null, code=${response.code()}, msg=${response.message()}"
                }
                else -> {
                    code = response.code()
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            stateListener?.reportEvent("AIface_loadingPage_upload_failed", errorInfo)
            Log.e(TAG, "UploaderTask::Error! fun->uploadFaceImageSuccess, case=$errorInfo")
            onError(code + 110000, errorInfo)
        }
    }

    /**
     * Follows the same flow as the image handler, except that d is a single value and fills just
     * one slot.
     */
    override fun onUploadVideoResponse(response: Response<BaseModel.UploadVideoResponse>?) {
        if (response?.body() != null) {
            // 获取上传的视频链接，以及code码
            val body = response.body()!!
            val value = body.d
            if (body.c == 200 && value.isNotEmpty()) {
                // 成功返回
                val find = imageCache.indexOfFirst {
                    it.second.isEmpty()
                }
                if (find >= 0) {
                    val path = imageCache[find].first
                    imageCache[find] = Pair(path, value)
                    CacheUtils.putCache(appContext, path, CacheData(value, path, System.currentTimeMillis()))
                } else {
                    val findMask = maskCache.indexOfFirst {
                        it.second.isEmpty()
                    }
                    if (findMask >= 0) {
                        val path = maskCache[findMask].first
                        maskCache[findMask] = Pair(path, value)
                        Logger.debug(TAG, "Cache mask, md5= $path , url=$value")
                        CacheUtils.putCache(appContext, path, CacheData(value, path, System.currentTimeMillis()))
                    }
                }
                maxCount = 3
                stageListener?.invoke(maxCount, this@UploaderTask)
                stateListener?.onUploadComplete(history, tempFiles.map { it.absolutePath }, imageCache.map { it.second })
                val mask = maskCache.map { it.second }.getOrNull(0)
                Logger.debug(TAG, "mask used to create task upload done = $mask")
                mask?.run {
                    if (mask.isNotEmpty()) {
                        headers.put("maskUrl", mask)
                    }
                }
                finish()
                return
            }
            // Builds the same cause text and 120000 offset as the image handler; for example, c =
            // 403 gives 120403.
            val cause = if (body.d == null) {
                "code=${body.c}, body.d(url)=null, msg=${body.m}"
            } else {
                "code=${body.c}, msg=${body.m}"
            }
            stateListener?.reportEvent("AIface_loadingPage_upload_failed", cause)
            Log.e(TAG, "UploaderTask::Error! fun->uploadFaceImageSuccess, cause= $cause")
            onError(body.c + 120000, cause)
        } else {
            // Uses the same 110000 offset on the HTTP status as the image handler, and 110000 for
            // a null response.
            var code = 0
            val errorInfo = when {
                response == null -> "response=null"
                response.body() == null -> {
                    code = response.code()
                    "body=null, code=${response.code()}, msg=${response.message()}"
                }
                else -> {
                    code = response.code()
                    "code=${response.code()}, msg=${response.message()}"
                }
            }
            stateListener?.reportEvent("AIface_loadingPage_upload_failed", errorInfo)
            Log.e(TAG, "UploaderTask::Error! fun->uploadFaceImageSuccess, case=$errorInfo")
            onError(code + 110000, errorInfo)
        }
    }
}
