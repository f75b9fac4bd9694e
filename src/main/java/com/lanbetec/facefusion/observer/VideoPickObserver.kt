/*
 * Drives a face-driven task from a single photo. startTask reattaches to a task already running
 * for the template, creates and starts a new one, or, when a save path is given, takes over the
 * task held by AiFaceState and exports at once. Progress reaches the callback in two phases: task
 * progress scaled by 0.9, then export progress mapped to 90 plus ten times its value. The stop,
 * cancel and reset steps differ in whether they reset the task, drop the callback or release the
 * task to AiFaceState.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.util.Log
import com.cydelor.ai.facedriven.ExportListener
import com.cydelor.ai.facedriven.FaceDrivenTask
import com.cydelor.base.PlayToken
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceManager
import com.cydelor.base.view.aiface.AiFaceState
import res.Strings
import util.ToastUtil
import java.io.File

class VideoPickObserver(context: Context, intent: Intent) :
    BaseFaceObserver(context, fromIntent(intent)) {

    private var task: FaceDrivenTask? = null

    /**
     * This single photo path goes to task.start and, when present, is also the image passed to
     * export.
     */
    private var photoPath = intent.getStringExtra("intent_photo_path")

    /**
     * Task progress is scaled by 0.9 so that export can fill the top of the range. For example, 50
     * reaches the callback as 45.
     */
    override fun onProgressUpdate(progress: Float) {
        AiFaceState.getTaskListener().onProgressUpdate(progress)
        getCallback()?.onProgress(1f * progress * 0.9f)
    }

    /**
     * Resets the task but keeps the callback, then clears the shared state.
     */
    override fun stopTask() {
        task?.reset()
        AiFaceState.reset()
    }

    /**
     * The callback is dropped first, so nothing the cancelling task reports reaches the screen.
     */
    override fun cancelTask() {
        replaceCallback(null)
        task?.cancel()
    }

    /**
     * Hands the task back to AiFaceState and forgets it here. A later startTask has to find or
     * create a task again.
     */
    override fun resetTask() {
        AiFaceState.keepTask(task)
        task = null
    }

    override fun startTask() {
        if (templateItem != null) {
            val aiFaceManager = AiFaceManager
            aiFaceManager.init(context)
            // An existing task for the same project, model and template is looked up first, so
            // reopening the screen reattaches to it instead of starting a second task.
            task = aiFaceManager
                .getFaceDrivenClient()
                .findTask(
                    templateItem.projectId,
                    templateItem.modelId,
                    templateItem.templateId
                )
            // A new task is created only when none was found and no result path was given.
            if (task == null && savePath == null) {
                val instance = AiFaceState
                // When opened from the dialog on the same template after a run that stopped with a
                // failure, the flow reports FromDialogFail instead of retrying.
                if ("open_face_fusion_from_dialog" == from
                    && instance.isCurrentTemplate(templateItem)
                    && !instance.isRunning() && instance.isFailed()
                ) {
                    getCallback()?.onFail(FaceTaskFailState.FromDialogFail)
                    return
                }
                instance.clearState()
                // If the photo is missing or was deleted, the flow ends with FinishActivity and
                // task stays null.
                if (!photoPath.isNullOrEmpty() && File(photoPath!!).exists()) {
                    val saveDir = Const.getSaveDir(context, true)
                    task = aiFaceManager
                        .getFaceDrivenClient()
                        .createTask(
                            templateItem.projectId,
                            templateItem.modelId,
                            templateItem.templateId,
                            true,
                            PlayToken.getInstance().getToken() ?: "",
                            // 签名
                            DESUtil().getDec("72UcMnmGjNw="),
                            saveDir
                        )
                    // 替换全局任务
                    instance.setCurrentTemplate(templateItem)
                    // Starts only after setCurrentTemplate, so the shared state already names this
                    // template while the task runs.
                    task!!.start(photoPath!!, isAutoSave)
                } else {
                    getCallback()?.onFail(FaceTaskFailState.FinishActivity)
                    // finish就行了
                    return
                }
            }
            // A save path means a finished task is waiting. The task held by AiFaceState is taken
            // over, detached from global state and exported. If no face-driven task is held, a
            // not-found toast is shown instead.
            if (!savePath.isNullOrEmpty()) {
                Log.e(
                    tag,
                    "faceDrivenTask:${task == null} stateTask:${AiFaceState.getCurrentTask() is FaceDrivenTask}"
                )
                if (task == null && AiFaceState.getCurrentTask() is FaceDrivenTask) {
                    task = AiFaceState.getCurrentTask() as FaceDrivenTask
                    AiFaceState.clearCurrentTask()
                    onDownloadComplete(savePath)
                } else {
                    ToastUtil.show(context, Strings.taskNotFound)
                }
            } else {
                // Reports the current progress immediately, so a reattached screen shows where the
                // task stands, then subscribes to later events.
                getCallback()?.onProgress(task?.progress ?: 0f)
                task!!.setStateListener(this)
            }
        }
    }

    /**
     * Completion is signalled before the export starts. When the intent brought no photo path, the
     * image falls back to the persisted driving image.
     */
    override fun onDownloadComplete(savePath: String?) {
        getCallback()?.onComplete()
        val image = if (photoPath.isNullOrEmpty()) {
            AiFaceState.getStatePersist()?.imageDriven
        } else {
            photoPath
        }
        task?.export(object : ExportListener {
            override fun onError(errorCode: Int, msg: String) {
                getCallback()?.onFail(FaceTaskFailState.ExportFail)
            }

            override fun onProgress(progress: Float, mergedFrames: Int, totalFrames: Int) {
                // Maps export progress onto the top of the range; for example, 0.25 becomes 92.5.
                getCallback()?.onProgress(90 + progress * 1f * 10)
            }

            override fun onSuccess(originPath: String) {
                getCallback()?.onSuccess(originPath)
            }
        }, image, null)
    }

}
