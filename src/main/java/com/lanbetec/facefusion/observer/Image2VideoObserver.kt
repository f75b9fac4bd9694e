/*
 * Runs an AiVideoLtx image-to-video task for one template with the same find-or-create flow as the
 * face-fusion observer. Tasks are keyed by resId_userId in the image-to-video manager; the images
 * that exist on disk are submitted, and progress and the result go to the callback. A template
 * without an effect still starts a task, but the case is recorded in Crashlytics and in the log.
 * stopTask passes the task to AiFaceState, where startTask with a savePath looks for it.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.image2video.Image2VideoTask
import com.cydelor.ai.image2video.P2Type
import com.cydelor.base.AppInfoManager
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.common.utils.Logger
import config.AppConfig
import res.Strings
import toast.ToastUtil
import java.io.File

/**
 * The intent goes only to the base class and is not kept, since this flow reads no tool_params.
 */
class Image2VideoObserver(context: Context,intent: Intent) : BaseFaceObserver(context, BaseFaceObserver.fromIntent(intent)) {
    /**
     * Set by startTask; resetTask and stopTask clear it, cancelTask does not.
     */
    private var task: BaseFaceTask? = null

    /**
     * Resets the task and AiFaceState and removes the manager entry, but keeps the task field and
     * does not call start3, unlike resetTask.
     */
    override fun cancelTask() {
        task?.reset()
        AiFaceState.reset()
        val key = "${this.templateItem.resId}_${AppInfoManager.getInstance().getUserId()}"
        AiFaceTaskHolder.getImage2VideoManager().removeTask(key)
    }

    /**
     * Replaces the callback with null, calls start3 without reset, removes the manager entry and
     * clears the field.
     */
    override fun resetTask() {
        Logger.debug(tag, "releaseTask LTX")
        replaceCallback(null)
        task?.start3()
        val key = "${this.templateItem.resId}_${AppInfoManager.getInstance().getUserId()}"
        AiFaceTaskHolder.getImage2VideoManager().removeTask(key)
        task = null
    }

    override fun startTask() {
        // A missing template returns without any callback, unlike the face-fusion flow, which
        // reports FinishActivity.
        if (this.templateItem == null) {
            return
        }
        AiFaceTaskHolder.initialize(context)
        // The key is resId_userId, e.g. resId 7 and user u1 give 7_u1, and it matches the taskKey
        // set on a new request.
        task = AiFaceTaskHolder.getImage2VideoManager().findTask("${this.templateItem.resId}_${AppInfoManager.getInstance().getUserId()}")
        if (task == null && savePath == null) {
            // A dialog launch while the same template's task is running and not finished gives
            // FromDialogFail instead of a second task.
            if ("open_face_fusion_from_dialog" == from && AiFaceState.isSameTemplate(this.templateItem) &&
                !AiFaceState.isTaskFinished() && AiFaceState.isTaskRunning()
            ) {
                getCallback()?.onFail(FaceTaskFailState.FromDialogFail)
                return
            }
            AiFaceState.reset()
            // Only non-empty paths of files that exist are kept; an empty result makes isStarted
            // false, and the screen is told to finish.
            val isPathSupport =
                pathList?.filterNotNull()?.filter { it.isNotEmpty() && File(it).exists() }
            val isStarted = isPathSupport?.let {
                if (isPathSupport.isNotEmpty()) {
                    val outDirPath = Const.getSaveDir(context, true)
                    // Source path upload is off; the watermark delay is 500 and the video duration
                    // is 10 * 1000 = 10000.
                    val request = AiRequest().apply {
                        taskKey = "${this@Image2VideoObserver.templateItem.resId}_${AppInfoManager.getInstance().getUserId()}"
                        resId = this@Image2VideoObserver.templateItem.resId.toString()
                        userId = AppInfoManager.getInstance().getUserId() ?: ""
                        serviceSecret = DESUtil().getDec("72UcMnmGjNw=")
                        setAddWatermark(true)
                        saveDir = outDirPath
                        setUploadSourcePath(false)
                        imageToVideoType = P2Type.AiVideoLtx
                        debug = AppConfig.isDebug()
                        addWatermarkDelayTime = 500
                        addWatermarkVideoDuration = 10 * 1000L
                    }
                    task = AiFaceTaskHolder.getImage2VideoManager().createTask(request)
                    // A missing effect does not stop the task: it is recorded as a non-fatal
                    // exception and logged, and the submit below falls back to effect type 0.
                    if (this.templateItem.extraObject?.effect.isNullOrEmpty()) {
                        val report = RuntimeException(
                            "Create AiVideoLtx task error --> aiModel: ${this.templateItem.extraObject?.aiModel}, aiTemplateId: ${this.templateItem.extraObject?.aiTemplateId}" +
                                    "resId : ${this.templateItem.resId}, extraObject : ${this.templateItem.extraObject?.toString()}"
                        )
                        FirebaseCrashlytics.getInstance().recordException(report)
                        Logger.error(
                            "AIFace",
                            "Create AiVideoLtx task error --> aiModel: ${this.templateItem.extraObject?.aiModel}, aiTemplateId: ${this.templateItem.extraObject?.aiTemplateId}" +
                                    "resId : ${this.templateItem.resId}"
                        )
                    }
                    AiFaceState.setCurrentTemplate(this.templateItem)
                    val param = AiFaceRequestParam().apply {
                        images = isPathSupport
                        // The effect type is the template's effect as a number (0 when it has none).
                        effectsType = this@Image2VideoObserver.templateItem.extraObject?.effect?.toIntOrNull() ?: 0
                        // The submit carries the same video type as the request.
                        p2Type = request.imageToVideoType
                    }
                    task!!.submit(param)
                    true
                } else {
                    false
                }
            } ?: false
            if (!isStarted) {
                Log.e(tag, "$tag::onCreate params error,finish")
                getCallback()?.onFail(FaceTaskFailState.FinishActivity)
                return
            }
        }
        // With a savePath, the Image2VideoTask kept in AiFaceState is taken over and cleared, and
        // the path is reported; otherwise a toast says that the result is unavailable.
        if (savePath != null) {
            Log.e(
                tag,
                "AiVideoLtx:" + (task == null) + " stateTask:" + (AiFaceState.getCurrentTask() is Image2VideoTask)
            )
            if (task == null && AiFaceState.getCurrentTask() is Image2VideoTask) {
                task = AiFaceState.getCurrentTask() as Image2VideoTask
                AiFaceState.clearCurrentTask()
                onDownloadComplete(savePath)
            } else {
                ToastUtil.show(context, Strings.taskResultUnavailable)
            }
        } else {
            // Sends the current progress (0 when unknown) before registering as the state
            // listener.
            getCallback()?.onProgress(task?.currentProgress ?: 0.0f)
            task!!.assignStateListener(this)
        }
    }

    /**
     * Hands the task to AiFaceState without resetting it or removing its manager entry.
     */
    override fun stopTask() {
        AiFaceState.keepTask(task)
        task = null
    }

    /**
     * onComplete comes first, then onFail(ExportFail) for a null or empty path, or onSuccess;
     * nothing happens without a callback.
     */
    override fun onDownloadComplete(s: String?) {
        if (getCallback() != null) {
            getCallback()?.onComplete()
            Log.e(tag, "onDownloadComplete:$s")
            if (s.isNullOrEmpty()) {
                getCallback()?.onFail(FaceTaskFailState.ExportFail)
            } else {
                getCallback()?.onSuccess(s)
            }
        }
    }
}
