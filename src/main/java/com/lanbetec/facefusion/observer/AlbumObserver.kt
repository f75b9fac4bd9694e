/*
 * Runs one image-to-video face task for a template and relays its outcome to the callback
 * inherited from BaseFaceObserver. startTask either rejoins a task already held in the
 * image-to-video pool under "<resId>_<uid>", builds and submits a new one from the usable source
 * paths, or, when a saved result path was passed in, takes over the finished task kept in
 * AiFaceState and reports that path at once. The observer registers itself as the task's state
 * listener, so results arrive through onDownloadComplete. AiFaceState is shared across observers
 * and holds the current template and task.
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
import com.cydelor.ai.image2video.Image2VideoTask
import com.cydelor.ai.image2video.P2Type
import com.cydelor.base.AppInfoManager
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.DeviceIdUtil
import res.Strings
import toast.ToastUtil
import java.io.File

class AlbumObserver(context: Context, intent: Intent) :
    BaseFaceObserver(context, fromIntent(intent)) {

    /**
     * Set by startTask from the pool, a new request or AiFaceState; cleared by cancelTask and
     * resetTask.
     */
    private var task: BaseFaceTask? = null

    /**
     * Removes the pool entry under the same key used by findTask, so the next startTask for this
     * template and user builds a new task instead of rejoining this one.
     */
    override fun stopTask() {
        task?.reset()
        AiFaceState.reset()
        AiFaceTaskHolder.getImage2VideoManager().removeTask("${templateItem!!.resId}_${AppInfoManager.getInstance().getUserId()}")
    }

    /**
     * The callback is detached first, so nothing reaches the caller afterwards; unlike stopTask,
     * AiFaceState is left as it is.
     */
    override fun cancelTask() {
        Logger.debug(tag, "releaseTask GXAiVideo")
        replaceCallback(null)
        task?.start3()
        AiFaceTaskHolder.getImage2VideoManager().removeTask("${templateItem!!.resId}_${AppInfoManager.getInstance().getUserId()}")
        task = null
    }

    override fun startTask() {
        templateItem?.let {
            AiFaceTaskHolder.initialize(context)
            // The key joins resId and uid, e.g. resId 42 and uid "u7" give "42_u7"; a null uid is
            // written into the string as "null".
            task = AiFaceTaskHolder.getImage2VideoManager().findTask("${it.resId}_${AppInfoManager.getInstance().getUserId()}")
            var isErrorRequest = false
            // A new request is built only when no pooled task exists and no saved result path was
            // given.
            if (task == null && savePath == null) {
                // Opened from the dialog for the template AiFaceState already holds, while that
                // run is still processing: startTask fails with FromDialogFail instead of
                // resetting the running state.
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
                            // Same "<resId>_<uid>" string that findTask and removeTask use.
                            taskKey = "${templateItem!!.resId}_${AppInfoManager.getInstance().getUserId()}"
                            resId = templateItem!!.resId.toString()
                            userId = AppInfoManager.getInstance().getUserId() ?: ""
                            serviceSecret = DESUtil().getDec("72UcMnmGjNw=")
                            ifFace = true
                            saveDir = targetDir
                            isNewPro = false
                            imageToVideoType = P2Type.GX_AiVideoP2V
                            deviceId = DeviceIdUtil.getDeviceId(context)
                            addWatermarkDelayTime = 500
                            addWatermarkVideoDuration = 10000
                        }
                        task = AiFaceTaskHolder.getImage2VideoManager().createTask(request)
                        // An invalid template does not block the request; it is only reported to
                        // Crashlytics and the log, and the task is still submitted.
                        if (it.extraObject?.effect.isNullOrEmpty()) {
                            val msg =
                                "Create AiVideoLtx task error --> aiModel: ${templateItem!!.extraObject?.aiModel}, aiTemplateId: ${templateItem!!.extraObject?.aiTemplateId}" +
                                        "resId : ${templateItem!!.resId}, extraObject : ${templateItem!!.extraObject?.toString()}"
                            FirebaseCrashlytics.getInstance().recordException(RuntimeException(msg))
                            Logger.error("AIFace",
                                "Create AiVideoLtx task error --> aiModel: ${templateItem!!.extraObject?.aiModel}, aiTemplateId: ${templateItem!!.extraObject?.aiTemplateId}" +
                                        "resId : ${templateItem!!.resId}")
                        }

                        AiFaceState.setCurrentTemplate(it)
                        val extraObject = it.extraObject
                        // Effect types fall back to 0 when the template has no extra
                        // object; prompt and quality are copied only for the "Custom_Ai_Video"
                        // group.
                        val param = AiFaceRequestParam().apply {
                            images = pathList
                            effectsType = extraObject?.effect?.toIntOrNull() ?: 0
                            imageEffectType = extraObject?.imageEffectType ?: 0
                            p2Type =  P2Type.GX_AiVideoP2V
                            if("Custom_Ai_Video" == it.groupName){
                                customPrompt = it.prompt
                                customQuality = it.quality
                            }
                        }
                        task!!.submit(param)

                    }
                }
                // Both an empty incoming list and a list emptied by filtering end here with
                // FinishActivity, before any listener is attached.
                if (isErrorRequest) {
                    Log.e(tag, "$tag::onCreate params error,finish")
                    getCallback()?.onFail(FaceTaskFailState.FinishActivity)
                    return
                }
            }
            // A saved result exists: take over the task kept in AiFaceState
            if (savePath != null) {
                Log.e(
                    tag,
                    "GX_AiVideoP2V:${task == null} stateTask:${AiFaceState.getCurrentTask() is Image2VideoTask}"
                )
                // The stored task is used only if no pooled task was found and AiFaceState holds
                // an Image2VideoTask; it is then cleared from AiFaceState and the saved path is
                // reported. Otherwise only a toast is shown and no callback fires.
                if (task == null && AiFaceState.getCurrentTask() is Image2VideoTask) {
                    task = AiFaceState.getCurrentTask() as Image2VideoTask
                    AiFaceState.clearCurrentTask()
                    onDownloadComplete(savePath)
                } else {
                    ToastUtil.show(context, Strings.taskResultUnavailable)
                }
            } else {
                // Reports the current progress at once (0 when there is none), so a task rejoined
                // mid-run shows its state before the next update.
                getCallback()?.onProgress(task?.currentProgress ?: 0f)
                task!!.assignStateListener(this)
            }
        }
    }

    /**
     * Leaves the pool entry in place, unlike stopTask and cancelTask.
     */
    override fun resetTask() {
        AiFaceState.keepTask(task)
        task = null
    }

    /**
     * Does nothing once the callback is gone, e.g. after cancelTask. Otherwise onComplete always
     * fires first, then a null or empty path becomes ExportFail and any other path becomes
     * onSuccess.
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
