/*
 * Runs a face-fusion task over a list of photos, following the same find, create or adopt steps as
 * VideoPickObserver. Paths that are empty or no longer on disk are dropped, and if none remain the
 * screen is told to finish. When a save path is given, the stored task is adopted and the path
 * itself is reported as the result, with no export step. Invalid template parameters are logged
 * and recorded to Crashlytics, but they do not stop the task.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.ai.facefusion.FaceFusionTask
import com.cydelor.base.PlayToken
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.Logger
import product.ProductPackageManager
import res.Strings
import toast.ToastUtil
import java.io.File

class CameraObserver(
    context: Context,
    intent: Intent
) : BaseFaceObserver(
    context,
    fromIntent(intent)
) {

    private var task: FaceFusionTask? = null

    /**
     * Resets the task but keeps the callback, then clears the shared state.
     */
    override fun stopTask() {
        task?.reset()
        AiFaceState.reset()
    }

    /**
     * The callback is dropped before cancelling, so the screen hears nothing further from this
     * task.
     */
    override fun cancelTask() {
        replaceCallback(null)
        task?.reset()
    }

    /**
     * Releases the task to AiFaceState and forgets it here; the next startTask must find or create
     * one.
     */
    override fun resetTask() {
        AiFaceState.keepTask(task)
        task = null
    }

    override fun startTask() {
        if (templateItem != null) {
            val aiFaceManager = AiFaceTaskHolder
            aiFaceManager.initialize(context)
            // Lookup matches on project and model only, while createTask below also takes the
            // template id.
            task = aiFaceManager.getFaceFusionClient().findTask(
                templateItem.extraObject?.aiTemplateId,
                templateItem.extraObject?.modelId
            )
            // A new task is built only when none was found and no result path was given.
            if (task == null && savePath == null) {
                val instance = AiFaceState
                // When opened from the dialog on the same template after a run that stopped with a
                // failure, the flow reports FromDialogFail instead of restarting.
                if ("open_face_fusion_from_dialog" == from
                    && instance.isSameTemplate(templateItem)
                    && !instance.isRunning() && !instance.isTaskFinished()
                ) {
                    getCallback()?.onFail(FaceTaskFailState.FromDialogFail)
                    return
                }
                instance.reset()
                // Stays true unless a task actually starts. This way, an empty path list and a
                // list with no existing files both end in the same FinishActivity exit.
                var isFailed = true
                if (!pathList.isNullOrEmpty()) {
                    val paths = ArrayList<String>()
                    // Keeps only paths that are non-empty and exist on disk. For example, three
                    // paths with one deleted file produce a task over two.
                    for (path in pathList!!) {
                        if (!TextUtils.isEmpty(path) && File(path).exists()) {
                            paths.add(path)
                        }
                    }
                    if (paths.isNotEmpty()) {
                        val saveDir = Const.getSaveDir(context, true)
                        val providerName = ProductPackageManager.getProviderType()
                        val playToken = PlayToken.getInstance().getToken()
                        // The argument order differs from the face-driven client: the signature
                        // comes before the boolean, and the provider type and play token come
                        // last.
                        task = aiFaceManager.getFaceFusionClient().createTask(
                            templateItem.extraObject?.aiTemplateId,
                            templateItem.extraObject?.modelId,
                            templateItem.templateId,
                            // 签名
                            DESUtil().getDec("72UcMnmGjNw="),
                            true,
                            saveDir,
                            providerName,
                            playToken ?: ""
                        )

                        // Checked after the task is created, and the code does not return here.
                        // Bad parameters are only reported; the task still starts below.
                        if (templateItem.extraObject?.aiTemplateId.isNullOrEmpty() ||
                            templateItem.extraObject?.modelId.isNullOrEmpty()
                        ) {
                            val exception = RuntimeException(
                                "Create FaceFusion task error --> " +
                                        "ModelId: ${templateItem.extraObject?.modelId}, " +
                                        "ProjectId :${templateItem.extraObject?.aiTemplateId}, " +
                                        "templateId : ${templateItem.templateId}" +
                                        "resId : ${templateItem.resId}, " +
                                        "extraObject : ${templateItem.extraObject?.toString()}"
                            )
                            FirebaseCrashlytics.getInstance().recordException(exception)
                            Logger.error(
                                "AIFace",
                                "Create FaceFusion task error --> " +
                                        "ModelId: ${templateItem.extraObject?.modelId}, " +
                                        "ProjectId :${templateItem.extraObject?.aiTemplateId}, " +
                                        "templateId : ${templateItem.templateId}" +
                                        "resId : ${templateItem.resId}"
                            )
                        }
                        // 替换全局任务
                        AiFaceState.setCurrentTemplate(templateItem)
                        // Starts after setCurrentTemplate, so the shared state names this template
                        // while the task runs.
                        task!!.start(paths, isAutoSave)
                        isFailed = false
                    }
                }
                // Reached with no task created, so the observer asks the screen to finish.
                if (isFailed) {
                    Log.e(tag, "$tag::onCreate params error,finish")
                    getCallback()?.onFail(FaceTaskFailState.FinishActivity)
                    // finish就行了
                    return
                }
            }
            // Only null is tested here, so an empty save path still takes this branch. If a task
            // is adopted, that empty path then ends in ExportFail.
            if (savePath != null) {
                Log.e(tag, "faceFusionTask:${task == null} stateTask:${AiFaceState.getCurrentTask() is FaceFusionTask}")
                // Adopts the globally held fusion task and detaches it from AiFaceState. Its
                // stored path is then reported directly through onDownloadComplete.
                if (task == null && AiFaceState.getCurrentTask() is FaceFusionTask) {
                    task = AiFaceState.getCurrentTask() as FaceFusionTask
                    AiFaceState.clearCurrentTask()
                    onDownloadComplete(savePath)
                } else {
                    ToastUtil.show(context, Strings.taskNotFound)
                }
            } else {
                // Shows the current progress at once, then subscribes to further events through
                // the base class's forwarding.
                getCallback()?.onProgress(task?.currentProgress ?: 0f)
                task!!.assignStateListener(this)
            }
        }
    }

    /**
     * Returns silently when no callback is attached, for example after cancelTask. Otherwise an
     * empty path becomes ExportFail, and a non-empty one is reported as the result.
     */
    override fun onDownloadComplete(savePath: String?) {
        val callback = getCallback() ?: return
        callback.onComplete()
        Log.e(tag, "onDownloadComplete:$savePath")
        if (savePath.isNullOrEmpty()) {
            callback.onFail(FaceTaskFailState.ExportFail)
        } else {
            callback.onSuccess(savePath)
        }
    }

}
