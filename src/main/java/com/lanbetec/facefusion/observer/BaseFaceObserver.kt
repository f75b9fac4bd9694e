/*
 * Forwards a face task's listener events to two receivers: the shared AiFaceState listener and an
 * optional ProgressListener owned by the screen. The constructor reads the template, save path,
 * source tag and photo paths from FaceDefaultData, which fromIntent usually builds, and
 * initializes AiFaceManager. Subclasses supply the start, stop, reset and cancel steps, and
 * register this object on their task as its state listener. Failures clear the shared state and go
 * only to the local callback.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.Logger
import sign.TaskListener

abstract class BaseFaceObserver(
    val context: Context,
    private val faceDefaultData: FaceDefaultData
) : OnBackPressedCallback(true), TaskListener {

    // 普通Task监听回调，AndroidActivity和Fragment监听回调更换
    private var callback: ProgressListener? = null

    /**
     * Throws if FaceDefaultData has no template, so the intent must carry key_mv_entry_info.
     * Subclasses rely on this value being non-null.
     */
    val templateItem = faceDefaultData.templateItem!!

    /**
     * Passed by subclasses as the auto-save flag to task.start. The private setter means only this
     * class can change it.
     */
    var isAutoSave = false
        private set

    val from: String? = faceDefaultData.mFrom

    /**
     * Photo paths from the intent; CameraObserver keeps only those that still exist before it
     * starts a task.
     */
    val pathList = faceDefaultData.mPathList

    val tag = "BaseFaceObserver"

    /**
     * Runs after templateItem is assigned, because initializers run in declaration order. It
     * prepares the template's local path and AiFaceManager before any subclass calls startTask.
     */
    init {
        templateItem.ensureLocalPath(context)
        AiFaceTaskHolder.initialize(context)
    }

    /**
     * Null until onTaskStarted stores the task's request id.
     */
    var taskId: String? = null
        private set

    val savePath: String? = faceDefaultData.savePath

    /**
     * Most events are passed unchanged to the shared AiFaceState listener, so global state follows
     * the task even when no screen callback is attached.
     */
    override fun onFilePaths(originPaths: MutableList<String>?, compressedPaths: MutableList<String>?) {
        AiFaceState.getTaskListener().onFilePaths(originPaths, compressedPaths)
    }

    override fun onTaskStarted(baseFaceTask: BaseFaceTask) {
        this.taskId = baseFaceTask.requestId
        AiFaceState.getTaskListener().onTaskStarted(baseFaceTask)
    }

    override fun onKeyValue(key: String, value: String?) {
        AiFaceState.getTaskListener().onKeyValue(key, value)
    }

    /**
     * Shared state is cleared first. Unlike the other events, this one is not forwarded to the
     * AiFaceState listener; it reaches only the local callback.
     */
    override fun onTaskFailed(code: Int, msg: String?) {
        AiFaceState.reset()
        Logger.debug(tag, "onFailure reason:$code msg:$msg")
        callback?.onFailure(code, msg)
    }

    override fun onElapsed(time: Long) {
        AiFaceState.getTaskListener().onElapsed(time)
    }

    /**
     * Here progress is passed through unchanged; VideoPickObserver overrides this method to
     * rescale it.
     */
    override fun onProgressUpdate(progress: Float) {
        AiFaceState.getTaskListener().onProgressUpdate(progress)
        callback?.onProgress(progress)
    }

    override fun onPathGroups(firstList: MutableList<String>?, secondList: MutableList<String>?, thirdList: MutableList<String>?) {
        AiFaceState.getTaskListener().onPathGroups(firstList, secondList, thirdList)
    }

    /**
     * The shared listener's return value goes back to the task unchanged.
     */
    override fun onCompressedPaths(pathList: MutableList<String>?): MutableList<String> {
        return AiFaceState.getTaskListener().onCompressedPaths(pathList)
    }

    override fun onIdle() {

    }

    /**
     * onFailure carries raw task error codes, while onFail carries FaceTaskFailState values chosen
     * by the observers, such as FinishActivity or ExportFail.
     */
    interface ProgressListener {

        fun onProgress(progress: Float)

        fun onComplete()

        fun onFailure(state: Int, msg: String?)

        fun onSuccess(path: String)

        fun onFail(state: FaceTaskFailState)

        fun onStatusChanged(status: Boolean)

    }

    fun setCallback(callback: ProgressListener) {
        this.callback = callback
    }

    fun getCallback(): ProgressListener? {
        return this.callback
    }

    /**
     * Unlike setCallback, this accepts null; cancelTask uses it to stop further notifications.
     */
    fun replaceCallback(callback: ProgressListener?) {
        this.callback = callback
    }

    /** The observer is never added to a back dispatcher: back presses are the page's. */
    override fun handleOnBackPressed() {}

    abstract fun startTask()

    abstract fun resetTask()

    abstract fun stopTask()

    abstract fun cancelTask()

    companion object {

        // A missing extra becomes null here. A missing template then fails later, in the
        // templateItem initializer.
        fun fromIntent(intent: Intent): FaceDefaultData {
            val templateItem = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
            val savePath = intent.getStringExtra("face_driven_save_path")
            val from = intent.getStringExtra("face_fusion_from")
            val paths = intent.getStringArrayListExtra("intent_photo_path")
            return FaceDefaultData(templateItem, savePath, from, paths)
        }

    }

}
