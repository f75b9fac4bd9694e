/*
 * Keeps one shared set of face AI settings and one AiEngine, and turns them into engine tasks.
 * init must run first: it stores the template and image path only when they are given, reads the
 * user id and a decoded sign key, sets the size limits, creates the FaceAigc output folder and
 * builds a fresh engine. requestTask creates a task whose id joins the task type and the user id,
 * so retryTask can find the same task again later. updateAllTasks, updateMainTask and retryTask
 * submit the stored image with each task's own headers. release resets the tasks and drops the
 * engine.
 */
package com.cydelor.base.view.aiface

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.util.Log
import com.cydelor.ai.base.AiEngine
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.AiRequest
import com.cydelor.base.ConfigManager
import com.cydelor.base.bean.MagicAiTemplate
import com.cydelor.base.util.DESUtil
import com.cydelor.common.utils.AppContext
import config.ServerConfig
import pb.UserTokenProvider
import wa.TaskListener
import java.io.File

/**
 * The suppression is needed because this object holds a Context in a static field, taken from
 * AppContext.get() in init.
 */
@SuppressLint("StaticFieldLeak")
object FaceAigcManager {
    private val TAG = "FaceAigcManager"
    /**
     * Only init assigns this, so reading it before init throws.
     */
    private lateinit var mContext: Context

    /**
     * Only init sets this, and a null argument keeps the earlier value.
     */
    var template: MagicAiTemplate? = null
        private set

    var aiEngine: AiEngine? = null
        private set

    /**
     * This is a local absolute image path. It stays null until init receives one, and
     * updateAllTasks returns early while it is null.
     */
    private var sourcePath: String? = null

    /**
     * This falls back to empty when the config has no user, so request ids then look like "3_".
     */
    private var userId: String = "";

    private var signKey: String = ""

    private var saveDir: String = ""

    private var width = 1280

    private var height = 1280

    /**
     * The default is 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    private var maxFileSize: Long = 1L * 1024 * 1024

    val selectedIndexes: MutableList<Int> = arrayListOf()

    val unselectedIndexes: MutableList<Int> = arrayListOf()


    /**
     * @param template 模板，初始化时不可为空，但是之后可以调用 [init] 进行更新
     * @param sourcePath 图像文件绝对路径，本地路径，初始化时不可为空，但是之后可以调用 [init] 进行更新
     * @param width 宽度
     * @param height 高度
     * @param maxFileSize 最大大小 -- b
     */
    fun init(
        template: MagicAiTemplate? = null,
        sourcePath: String? = null,
        width: Int = 1280,
        height: Int = 1280,
        maxFileSize: Long = 1L * 1024 * 1024,
    ) {
        DESUtil().getDec("72UcMnmGjNw=")

        // A null argument leaves the stored value in place, so a later init can update just one of
        // these.
        if (template != null) {
            this.template = template
        }

        if (sourcePath != null) {
            this.sourcePath = sourcePath
        }

        mContext = AppContext.get()

        userId = ConfigManager.get().userId() ?: ""

        signKey = DESUtil().getDec("72UcMnmGjNw=")

        // Unlike the template and path, these are always overwritten, so a call that omits them
        // restores 1280x1280 and 1 MiB.
        this.width = width
        this.height = height

        this.maxFileSize = maxFileSize

        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files directory is used then.
        val path = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM)
            ?: mContext.applicationContext.filesDir

        saveDir = path?.absolutePath + File.separator + "FaceAigc"

        Log.d(TAG, "saveDir = ${saveDir}")

        // The mkdirs result is only logged, and init goes on even if the folder could not be made.
        val file = File(saveDir)
        if (!file.exists()) {
            val creat = file.mkdirs()
            Log.d(TAG, "creat saveDir = ${creat}")
        }

        // Each init builds a new engine with four concurrent slots. Call release first to reset
        // tasks held by an earlier engine.
        aiEngine = null
        aiEngine = AiEngine.Builder(mContext, ServerConfig.getHost())
            .setConcurrency(4)
            .build()

    }

    /**
     * Each task is reset and then start3 is called on it. After this, requestTask creates nothing
     * until init runs again.
     */
    fun release() {
        aiEngine?.tasks?.forEach {
            it.value.reset()
            it.value.start3()
        }
        aiEngine = null
    }

    @SuppressLint("SuspiciousIndentation")
    fun requestTask(taskType: Int, params: HashMap<String, String>, listener: TaskListener) {
        val aiRequest = AiRequest()
        aiRequest.requestId = "${taskType}_${userId}"
        aiRequest.setTaskType("${taskType}")
        aiRequest.userId = userId
        aiRequest.sign = signKey
        aiRequest.isRetryable = true
        aiRequest.outputPath = saveDir
        aiRequest.headers = params
        aiRequest.userToken = UserTokenProvider.token()
        val resultT = aiEngine?.createTask(aiRequest)
        resultT?.setUserId("")
        resultT?.setSign("")
        resultT?.setStateListener(listener)
    }

    /**
     * 重试
     */
    fun retryTask(taskType: Int, listener: TaskListener) {
        val uuid = "${taskType}_${userId}"
        val headers = aiEngine?.findTask(uuid)?.headers
        aiEngine?.findTask(uuid)?.reset()

        if (headers != null) {
            val param = AiFaceRequestParam()
            param.sourcePaths = listOf(sourcePath!!)
            param.customizeParams = headers
            param.width = width
            param.height = height
            param.maxFileSize = maxFileSize
            requestTask(taskType, headers, listener)
            if (sourcePath != null) {
                aiEngine?.findTask(uuid)?.submit(param)
            }
        }

    }

    /**
     * Each task receives the same image and size limits, paired with its own headers.
     */
    fun updateAllTasks() {
        if (sourcePath == null) {
            // 无图片
            return
        }

        aiEngine?.tasks?.forEach {
            val param = AiFaceRequestParam()
            param.sourcePaths = listOf(sourcePath!!)
            param.customizeParams = it.value.headers
            param.width = width
            param.height = height
            param.maxFileSize = maxFileSize
            it.value.submit(param)
        }
    }

    /**
     * This sends the stored image to the engine's main task only. It needs init and a stored path
     * first.
     */
    fun updateMainTask() {
        val param = AiFaceRequestParam()
        param.sourcePaths = listOf(sourcePath!!)
        param.customizeParams = aiEngine?.mainTask!!.headers
        param.width = width
        param.height = height
        param.maxFileSize = maxFileSize
        aiEngine?.mainTask?.submit(param)
    }


}
