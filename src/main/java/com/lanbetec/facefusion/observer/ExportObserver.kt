/*
 * Runs one live-portrait face task for a template and relays its outcome to the callback inherited
 * from BaseFaceObserver. startTask rejoins a task held in the live-portrait pool under
 * "<resId>_<uid>", submits a new one built from the usable source paths, or, given a saved result
 * path, takes over the LivePortraitTask stored in the shared AiFaceState and reports that path.
 * Once subscribed as state listener, the observer gets results through onDownloadComplete. No
 * teardown method here removes the pool entry.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.ai.liveportrait.LivePortraitTask
import com.cydelor.base.AppInfoManager
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.common.utils.Logger
import res.Strings
import toast.ToastUtil
import java.io.File

class ExportObserver(context: Context, intent: Intent) :
    BaseFaceObserver(context, fromIntent(intent)) {

    /**
     * Set by startTask from the pool, a new request or AiFaceState; only resetTask clears it.
     */
    private var task: BaseFaceTask? = null

    /**
     * Resets the task and the shared AiFaceState but keeps the pool entry, so a later findTask
     * with the same key can still return this task.
     */
    override fun stopTask() {
        task?.reset()
        AiFaceState.reset()
    }

    /**
     * Detaches the callback so no further result reaches the caller; the field and the pool entry
     * both keep the task.
     */
    override fun cancelTask() {
        replaceCallback(null)
        task?.start3()
    }

    override fun startTask() {
        templateItem?.let {
            AiFaceTaskHolder.initialize(context)
            // The key joins resId and uid, e.g. resId 42 and uid "u7" give "42_u7".
            task = AiFaceTaskHolder.getLivePortraitManager().findTask("${it.resId}_${AppInfoManager.getInstance().getUserId()}")
            var isErrorRequest = false
            if (task == null && savePath == null) {
                // Opened from the dialog for the template AiFaceState holds while that run is
                // still processing: startTask refuses with FromDialogFail.
                if ("open_face_fusion_from_dialog" == this.from && AiFaceState.isSameTemplate(it)) {
                    if (!AiFaceState.isTaskFinished() && AiFaceState.isTaskRunning()) {
                        getCallback()?.onFail(FaceTaskFailState.FromDialogFail)
                        return
                    }
                }
                // Shared state is cleared before submitting, so the template recorded below
                // belongs to this request.
                AiFaceState.reset()
                if (pathList.isNullOrEmpty()) {
                    isErrorRequest = true
                } else {
                    // Only existing, non-empty source paths are sent
                    val pathList = pathList?.filter { path ->
                        !TextUtils.isEmpty(path) && File(path).exists()
                    }
                    if (pathList.isNullOrEmpty()) {
                        isErrorRequest = true
                    } else {
                        val targetDir = Const.getSaveDir(context, true)
                        val request = AiRequest().apply {
                            taskKey = "${templateItem!!.resId}_${AppInfoManager.getInstance().getUserId()}"
                            resId = templateItem!!.resId.toString()
                            userId = AppInfoManager.getInstance().getUserId() ?: ""
                            serviceSecret = DESUtil().getDec("72UcMnmGjNw=")
                            ifFace = true
                            saveDir = targetDir
                            // Unlike the image-to-video request, this one carries the template's
                            // modelId, and isNewPro follows the template's ifFace.
                            mediaIds = listOfNotNull(templateItem!!.extraObject?.modelId).toMutableList()
                            isNewPro = templateItem!!.extraObject?.needFace == true
                        }
                        task = AiFaceTaskHolder.getLivePortraitManager().createTask(request)
                        // An invalid template is only reported to Crashlytics and the log; the
                        // task is still submitted.
                        if (it.extraObject?.modelId.isNullOrEmpty()) {
                            val msg =
                                "Create LivePortrait task error --> ModelId: ${templateItem!!.extraObject?.modelId}, ProjectId :${templateItem!!.extraObject?.aiTemplateId}, templateId : ${templateItem!!.templateId}" +
                                        "resId : ${templateItem!!.resId}, extraObject : ${templateItem!!.extraObject?.toString()}"
                            FirebaseCrashlytics.getInstance().recordException(RuntimeException(msg))
                            Logger.error(
                                "AIFace",
                                "Create LivePortrait task error --> ModelId: ${templateItem!!.extraObject?.modelId}, ProjectId :${templateItem!!.extraObject?.aiTemplateId}, templateId : ${templateItem!!.templateId}" +
                                        "resId : ${templateItem!!.resId}"
                            )
                        }

                        AiFaceState.setCurrentTemplate(it)
                        // Only the filtered source paths are sent; no effect types or prompt are
                        // set.
                        val param = AiFaceRequestParam().apply {
                            images = pathList
                        }
                        task!!.submit(param)

                    }
                }
                // Both an empty incoming list and a list emptied by filtering end startTask with
                // FinishActivity.
                if (isErrorRequest) {
                    Log.e(tag, "$tag::onCreate params error,finish")
                    getCallback()?.onFail(FaceTaskFailState.FinishActivity)
                    return
                }
            }
            // A saved result exists: take over the task kept in AiFaceState
            if (savePath != null) {
                Log.e(
                    tag, "LivePortraitTask:${task == null} stateTask:" +
                            "${AiFaceState.getCurrentTask() is LivePortraitTask}"
                )
                // The stored task is used only when no pooled task was found and AiFaceState holds
                // a LivePortraitTask. It is then cleared from the state and the saved path is
                // reported; otherwise only a toast appears.
                if (task == null && AiFaceState.getCurrentTask() is LivePortraitTask) {
                    task = AiFaceState.getCurrentTask() as LivePortraitTask
                    AiFaceState.clearCurrentTask()
                    onDownloadComplete(savePath)
                } else {
                    ToastUtil.show(context, Strings.taskNotFound)
                }
            } else {
                // Progress is sent before subscribing, so a task rejoined mid-run shows its
                // current value (0 when none).
                getCallback()?.onProgress(task?.currentProgress ?: 0f)
                task!!.assignStateListener(this)
            }
        }
    }

    /**
     * Returns the task to AiFaceState for recycling and forgets it.
     */
    override fun resetTask() {
        AiFaceState.keepTask(task)
        task = null
    }

    /**
     * Skipped when no callback is attached. Otherwise onComplete comes first, then a null or empty
     * path becomes ExportFail and any other path becomes onSuccess.
     */
    override fun onDownloadComplete(mediaPath: String?) {
        if (getCallback() != null) {
            getCallback()?.onComplete()
            Log.e(tag, "onDownloadComplete:$mediaPath")
            if (mediaPath.isNullOrEmpty()) {
                getCallback()?.onFail(FaceTaskFailState.ExportFail)
            } else {
                getCallback()?.onSuccess(mediaPath)
            }
        }
    }

}
