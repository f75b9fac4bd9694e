/*
 * Abstract base for an image task that holds one job's state: request and signing fields, input
 * and output paths and URLs, progress, stage and cache bookkeeping, and the listeners a caller
 * sets through the assign methods. Subclasses supply submit, startByJobId, start3, reset and
 * onMessage. Messages sent to mainHandler from any thread reach onMessage on the main thread. Two
 * helpers are shared: handleNetworkError turns a request's exception into an ErrorInfo code and
 * text, and checkCache looks up a CacheData entry for a file and drops entries that have expired.
 */
package com.cydelor.ai.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.aigc.customize.CustomizeParam
import com.cydelor.ai.downloader.Downloader
import okhttp3.internal.http2.ConnectionShutdownException
import sign.CacheUtils
import sign.ErrorListener
import sign.ProgressListener
import sign.ResultHandler
import sign.ResultListener
import sign.TaskListener
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * mContext is used only by checkCache, to read and remove CacheUtils entries.
 */
abstract class BaseFaceTask(private val mContext: Context) {

    companion object

    var cusParams: CustomizeParam? = null
    var originPath: String = ""
    var headers = hashMapOf<String, String>()
        protected set
    var requestUrl: String? = null
        protected set
    var userToken: String? = null
        protected set

    //是否可重试
    var retryAble: Boolean = true
        protected set

    var sourcePath: String? = null
        protected set
    var outputPath: String? = null
        protected set
    var currentProgress: Float = 0f
        protected set
    var mMode: Int = 0
        protected set
    val imageUrls = mutableListOf<String>()
    var _outputUrl = ""
    var mUserId: String? = null
        protected set
    var timeStamp: String? = null
        protected set
    var signature: String? = null
        protected set
    var outputUrl: String? = null
        protected set
    var images: List<String>? = null
        protected set
    var initialStage: String = "1"
    var currentStage: String = "0"
    var cpStyleId: String? = null
    var initialStyleId: String? = null
    var cacheList = mutableListOf<String?>()
        private set
    var version: String? = null
    var workList = mutableListOf<String>()
        private set
    var taskId: String? = null
    /** Download the result into outputPath when the job succeeds (else only its URL is reported). */
    var autoDownload: Boolean = false
    /** The user's level, sent as the job's priority. */
    var userLevel: Int = 0
    /** Failed polls in a row. */
    var retryCount: Int = 0
    /** The server runs the job in the background and is polled for it. */
    var isAsync: Boolean = false
    /** The input images are uploaded. */
    var isUploaded: Boolean = false
    /** The result's mask URL, if the job made one. */
    var maskUrl: String? = null
    /** Where the result and its mask were saved. */
    var resultSavePath: String? = null
    var maskSavePath: String? = null

    protected var mTaskListener: TaskListener? = null

    protected var resultListener: ResultListener? = null

    protected var progressListener: ProgressListener? = null

    // 不保存，始终为null
    protected var resultHandler: ResultHandler?
        get() = null
        set(value) {}

    // 不保存，始终为null
    protected var errorListener: ErrorListener?
        get() = null
        set(value) {}

    /**
     * Filled only through addInterceptors, which appends in the given order and keeps duplicates.
     */
    protected val interceptors = mutableListOf<Interceptor2>()
    var requestId: String? = null
    var fetchProgressError: Boolean = false
    var downloader: Downloader? = null
    var isStop: Boolean = false
    @Volatile
    var maxCount = 0
    var cacheKey = ""
    /** The template ids of a job, whether a run is under way, its output URLs and saved paths. */
    var urls: List<String>? = null
    var isRunning = false
    val failedItems = mutableListOf<String>()
    val results = mutableListOf<String>()
    /**
     * CopyOnWriteArrayList can be iterated while another thread adds or removes files without a
     * ConcurrentModificationException, because each write copies the backing array.
     */
    val tempFiles: CopyOnWriteArrayList<File> = CopyOnWriteArrayList()
    protected var addInterceptorCount = 0
    protected var isEnabled = true

    // 主线程消息交给子类处理
    protected val mainHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            onMessage(msg)
        }
    }

    abstract val taskType: Int
    abstract fun submit(request: AiFaceRequestParam)
    abstract fun startByJobId(jobId: String, progress: Float = 0f)

    /**
     * The three assign methods only store the listener, and passing null clears it. Subclasses may
     * override them to do more.
     */
    open fun assignStateListener(listener: TaskListener?) {
        mTaskListener = listener
    }

    open fun assignProgressCallback(listener: ProgressListener?) {
        progressListener = listener
    }

    open fun assignResultCallback(listener: ResultListener?) {
        resultListener = listener
    }

    fun addInterceptors(interceptors: List<Interceptor2>) {
        this.interceptors.addAll(interceptors)
    }

    abstract fun reset()

    abstract fun start3()
    abstract fun onMessage(msg: Message)

    /**
     * 将网络异常转换为错误码和提示信息
     */
    protected fun handleNetworkError(requestCode: Int, throwable: Throwable?): ErrorInfo {
        Log.e("AiFaceTask", "AiFaceTask::Error! fun->handleNetworkError, throwable = $throwable")
        val code: Int
        val message: String
        // Order matters here. SocketTimeoutException, UnknownHostException and
        // ConnectionShutdownException all extend IOException, so they must be tested before the
        // IOException branch, or they would get its 2400 offset. For example, requestCode 3 with a
        // timeout gives 3 + 10000 + 2100 = 12103.
        when (throwable) {
            is SocketTimeoutException -> {
                code = requestCode + 10000 + 2100
                message = "Timeout - Please check your internet connection"
            }
            is UnknownHostException -> {
                code = requestCode + 10000 + 2200
                message = "Unable to make a connection. Please check your internet"
            }
            is ConnectionShutdownException -> {
                code = requestCode + 10000 + 2300
                message = "Connection shutdown. Please check your internet"
            }
            is IOException -> {
                code = requestCode + 10000 + 2400
                message = "Server is unreachable, please try again later."
            }
            is IllegalStateException -> {
                code = requestCode + 10000 + 2700
                message = "IllegalStateException"
            }
            else -> {
                message = ""
                code = 0
            }
        }
        return ErrorInfo(code, message)
    }

    /**
     * 查找文件对应的缓存，缓存有效期12小时且url不为空时视为命中，否则删除旧缓存
     */
    protected fun checkCache(
        fileSuffix: String,
        file: File,
        found: (BaseModel.CacheData, String) -> Unit,
        notFound: (BaseModel.CacheData?, String) -> Unit
    ) {
        // The key hashes the file's content, not its path, so the same image under another name
        // hits the same entry. A different fileSuffix keeps separate entries for one file.
        val key = CacheUtils.getFileMd5(file) + fileSuffix
        val data = CacheUtils.getCache(mContext, key, BaseModel.CacheData::class.java)
        // A hit needs an entry, an age under 43200000 ms and a non-empty url. For example, an
        // entry stamped 11 h ago with a url is found, while one from 13 h ago, or one with an
        // empty url, is removed.
        if (data != null && System.currentTimeMillis() - data.t < 43200000L && !TextUtils.isEmpty(data.url)) {
            found(data, key)
        } else {
            // The old entry is removed before notFound runs, so any entry notFound writes under
            // the same key survives. notFound still receives the old data, or null when nothing
            // was cached.
            if (data != null) {
                CacheUtils.removeCache(mContext, key)
            }
            notFound(data, key)
        }
    }

}
