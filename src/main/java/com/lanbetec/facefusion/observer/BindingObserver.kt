/*
 * Runs a photo face-swap job for one template through the photo-swap client, first asking the
 * client for a task already bound to the template's project and model id. startTask either starts
 * a new task on the files in pathList that exist, or, when a saved result exists, takes over the
 * task kept in AiFaceState and delivers it. Otherwise it registers this observer as the task's
 * state listener and reports current progress. Results reach the callback through
 * onDownloadComplete.
 * AiFaceState is shared state, reset before each new job and on stop.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.cydelor.ai.facefusion.photoswap.TencentPhotoFaceSwapTask
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.base.view.aiface.AiFaceState
import config.ServerConfig
import databinding.AiPreloadBinding
import res.Strings
import toast.ToastUtil
import java.io.File

class BindingObserver(context: Context, intent: Intent, private val binding: AiPreloadBinding
) : BaseFaceObserver(context, BaseFaceObserver.fromIntent(intent)) {
    private var task : TencentPhotoFaceSwapTask? = null

    init {
        binding.watchAdView.visibility = View.GONE
    }

    override fun stopTask() {
        AiFaceState.reset()
    }

    override fun cancelTask() {
        // The callback is cleared before cancelling, so events raised by the cancel are not
        // delivered.
        replaceCallback(null)
        task?.reset()
    }

    override fun startTask() {
        val templateItem = templateItem ?: return
        val taskManager = AiFaceTaskHolder
        taskManager.initialize(context)
        // The field is overwritten on every call, null included, so a task the client still holds
        // for this project and model id is reattached rather than created again.
        task = taskManager.getPhotoSwapClient()
            .getTask(templateItem.extraObject?.aiTemplateId, templateItem.extraObject?.modelId)
        if (task == null && savePath == null) {
            val state = AiFaceState
            if ("open_face_fusion_from_dialog" == from) {
                // A dialog launch that finds this template running and unfinished in AiFaceState
                // fails instead of resetting the shared job.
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
                    // Only non-empty paths of existing files are passed on; if none remain, the
                    // launch fails below.
                    if (!TextUtils.isEmpty(data) && File(data).exists()) {
                        fileList.add(data)
                    }
                }
                if (fileList.isNotEmpty()) {
                    // This local shadows the observer's savePath, so the later check still sees
                    // the inherited value and takes the listener branch.
                    val savePath = Const.getSaveDir(context, true)
                    task = AiFaceTaskHolder.getPhotoSwapClient()
                        .createTask(
                            templateItem.extraObject?.aiTemplateId,
                            templateItem.extraObject?.modelId,
                            templateItem.templateId,
                            DESUtil().getDec("72UcMnmGjNw="),
                            true,
                            savePath,
                            ServerConfig.getHost()
                        )
                    AiFaceState.setCurrentTemplate(templateItem)
                    // The filtered files start the task together with the base observer's
                    // isAutoSave flag.
                    task!!.startSwap(fileList, isAutoSave)
                    isFail = false
                }
            }
            if (isFail) {
                Log.e(
                    tag,
                    tag + "::onCreate params error,finish"
                )
                getCallback()?.onFail(FaceTaskFailState.FinishActivity)
                return
            }
        }
        if (savePath != null) {
            Log.e(
                tag, "tencentPhotoFaceSwapTask:"
                    + (task == null) + " stateTask:" + (AiFaceState.getCurrentTask() is TencentPhotoFaceSwapTask)
            )
            // A result already exists: take over the task kept in AiFaceState
            if (task == null && AiFaceState.getCurrentTask() is TencentPhotoFaceSwapTask) {
                task = AiFaceState.getCurrentTask() as TencentPhotoFaceSwapTask
                // After the handover AiFaceState no longer holds the task, and the saved path is
                // delivered directly.
                AiFaceState.clearCurrentTask()
                onDownloadComplete(savePath)
            } else {
                // A task is already attached, or AiFaceState holds no photo-swap task, so the
                // saved result is reported as expired.
                ToastUtil.show(context, Strings.taskResultUnavailable)
            }
        } else {
            getCallback()?.onProgress(task?.currentProgress ?: 0f)
            // task is non-null here: it was found by getTask or created above, since the no-files
            // case returns.
            task!!.assignStateListener(this)
        }
    }

    override fun onDownloadComplete(savePath: String?) {
        val callback = getCallback()
        // Read once so both calls reach the same callback; onComplete comes first, and a null or
        // empty path becomes an export failure.
        if (callback != null) {
            callback.onComplete()
            Log.e(tag, "onDownloadComplete:$savePath")
            if (savePath.isNullOrEmpty()) {
                callback.onFail(FaceTaskFailState.ExportFail)
            } else {
                callback.onSuccess(savePath)
            }
        }
    }

    override fun resetTask() {
    }
}
