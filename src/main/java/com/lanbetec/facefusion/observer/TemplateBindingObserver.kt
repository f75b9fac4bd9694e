/*
 * Runs a face-swap job for one template through the swap-face client and passes its progress,
 * upload, download and error events to this observer's callback and to the task listener held by
 * AiFaceState. startTask either builds a new task from the template's model id and the files in
 * pathList that exist, or, when a saved result already exists, takes over the task kept in
 * AiFaceState and delivers that result. The observer registers itself as the task's
 * ResultListener, so later results arrive through onDownloadComplete, onResultReady or onError.
 * AiFaceState is shared state, reset before a new job and on stop or error.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.swapface.SwapFaceTask
import com.cydelor.ai.swapface.SwapFaceUrl
import com.cydelor.base.AppInfoManager
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.Logger
import databinding.AiPreloadBinding
import res.Strings
import sign.ResultListener
import toast.ToastUtil
import java.io.File

class TemplateBindingObserver(context: Context, intent: Intent, private val binding: AiPreloadBinding
) : BaseFaceObserver(context, BaseFaceObserver.fromIntent(intent)), ResultListener {
    /**
     * Set only by startTask, either from a newly created client task or from the one AiFaceState
     * holds; while it is null, cancelTask only drops the callback.
     */
    private var task : BaseFaceTask? = null

    init {
        binding.watchAdView.visibility = View.GONE
    }

    override fun onItemsUpdated(origin: MutableList<String?>?, compressed: MutableList<String?>?) {
        AiFaceState.getTaskListener().onFilePaths(origin?.filterNotNull()?.toMutableList(), compressed?.filterNotNull()?.toMutableList())
    }

    override fun stopTask() {
        AiFaceState.reset()
    }

    override fun onProgressUpdate(progress: Float) {
        AiFaceState.getTaskListener().onProgressUpdate(progress)
        // Progress goes to both the shared AiFaceState listener and this observer's callback,
        // which is null after cancelTask.
        getCallback()?.onProgress(progress)
    }

    override fun onListsReady(origin: MutableList<String>?, compressed: MutableList<String>?) {
        super.onListsReady(origin, compressed)
        // The base handling runs first; the shared listener then gets the same lists, with null as
        // its middle argument.
        AiFaceState.getTaskListener().onPathGroups(origin, null, compressed)
    }

    override fun cancelTask() {
        // The callback is dropped before cancelling, so no event raised by the cancel reaches the
        // old callback.
        replaceCallback(null)
        task?.start3()
    }

    override fun onUploadList(compressedFilePath: MutableList<String>?): MutableList<String> {
        return AiFaceState.getTaskListener().onCompressedPaths(compressedFilePath)
    }

    override fun startTask() {
        val templateItem = templateItem ?: return
        AiFaceTaskHolder.initialize(context)
        // A new job is built only when this observer has no task and no saved result; a repeat
        // call with a task already set skips straight to re-registering the listener below.
        if (task == null && savePath == null) {
            val state = AiFaceState
            if ("open_face_fusion_from_dialog" == from) {
                // Opened from the dialog while the same template is still running and unfinished
                // in AiFaceState: report failure rather than reset and restart that shared job.
                if (state.isSameTemplate(templateItem) && !state.isTaskFinished() &&
                    state.isRunning()
                ) {
                    getCallback()?.onFail(FaceTaskFailState.FromDialogFail)
                    return
                }
            }
            state.reset()
            var isFail = true
            val strings = pathList
            if (strings != null && strings.isNotEmpty()) {
                val fileList: MutableList<String> = ArrayList()
                for (data: String in strings) {
                    // Keeps only non-empty paths that exist on disk, e.g. ["a.jpg" present, "",
                    // "b.jpg" deleted] gives ["a.jpg"].
                    if (!TextUtils.isEmpty(data) && File(data).exists()) {
                        fileList.add(data)
                    }
                }
                if (fileList.isNotEmpty()) {
                    // This local shadows the observer's savePath, so the check further down still
                    // reads the inherited value, which is null on this path, and takes the
                    // listener branch.
                    val savePath = Const.getSaveDir(context, true)
                    val param = AiRequest()
                    param.resId = templateItem.extraObject?.modelId ?: ""
                    param.userId = AppInfoManager.getInstance().getUserId() ?: ""
                    param.serviceSecret = DESUtil().getDec("72UcMnmGjNw=")
                    param.saveDir = savePath
                    task = AiFaceTaskHolder.getSwapFaceClient().createTask(param)
                    // Recording the template lets a later dialog launch see that this template's
                    // job is running.
                    AiFaceState.setCurrentTemplate(templateItem)
                    val request = AiFaceRequestParam()
                        .apply {
                            images = fileList
                            modelIds = listOfNotNull(templateItem.extraObject?.modelId)
                        }
                    task!!.submit(request)

                    isFail = false
                }
            }
            // Reached when pathList is null or empty, or when none of its files exist.
            if (isFail) {
                Logger.error(
                    tag,
                    tag + "::onCreate params error,finish"
                )
                getCallback()?.onFail(FaceTaskFailState.FinishActivity)
                return
            }
        }
        if (savePath != null) {
            Logger.error(
                tag, "tencentPhotoFaceSwapTask:"
                    + (task == null) + " stateTask:" + (AiFaceState.getCurrentTask() is SwapFaceTask)
            )
            // A result already exists: take over the task kept in AiFaceState
            if (task == null && AiFaceState.getCurrentTask() is SwapFaceTask) {
                task = AiFaceState.getCurrentTask() as SwapFaceTask
                // The task is copied before it is detached, so this observer now owns it and
                // AiFaceState no longer does; the saved path then goes straight to the callback.
                AiFaceState.clearCurrentTask()
                onDownloadComplete(savePath)
            } else {
                // Either this observer already holds a task or AiFaceState has no swap-face task
                // to take over, so the saved result is reported as expired.
                ToastUtil.show(context, Strings.taskResultUnavailable)
            }
        } else {
            // Current progress is reported at once, 0 when there is no value yet, before further
            // events arrive.
            getCallback()?.onProgress(task?.currentProgress ?: 0f)
            // task is non-null here: it was either created above or set by an earlier call, since
            // the empty-files case returns.
            task!!.assignResultCallback(this)
        }
    }

    override fun onMaskAdded(maskPath: String?, maskUrl: SwapFaceUrl) {
        val callback = getCallback()
        if (callback != null) {
            // onComplete always comes before the result call; a null or empty path is reported as
            // an export failure.
            callback.onComplete()
            Logger.error(tag, "onDownloadComplete:$maskPath")
            if (maskPath.isNullOrEmpty()) {
                callback.onFail(FaceTaskFailState.ExportFail)
            } else {
                callback.onSuccess(maskPath)
            }
        }
    }

    override fun onFailure(code: Int, errorMsg: String?) {
        // Shared state is cleared before the callback hears of the failure.
        AiFaceState.reset()
        getCallback()?.onFailure(
            code, errorMsg
        )
    }

    override fun onDownloadComplete(savePath: String?) {
        // The property is read once, so onComplete and the result call both go to the same
        // callback even if replaceCallback runs in between.
        val callback = getCallback()
        if (callback != null) {
            callback.onComplete()
            Logger.error(tag, "onDownloadComplete:$savePath")
            if (savePath.isNullOrEmpty()) {
                callback.onFail(FaceTaskFailState.ExportFail)
            } else {
                callback.onSuccess(savePath)
            }
        }
    }

    override fun onParamSaved(key: String, value: String?) {
        AiFaceState.getTaskListener().onKeyValue(key, value)
    }

    override fun resetTask() {
    }
}
