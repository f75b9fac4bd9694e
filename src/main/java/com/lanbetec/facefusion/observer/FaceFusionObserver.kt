/*
 * Drives a face-fusion task for one template and reports it to the screen's callback. startTask
 * finds a task in the face-fusion manager under the key resId_userId, or creates one with that key
 * and submits the images that exist on disk. The request parameters come either from the intent's
 * tool_params JSON (tool_expand, tool_enhance) or from the template's effect. stopTask passes the
 * task to AiFaceState.keepTask, and a later startTask with a savePath looks for it in
 * AiFaceState.getCurrentTask(); cancelTask and resetTask drop the task and remove its manager
 * entry.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.util.Log
import com.cydelor.ai.aigc.style.AIGCTask
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.AiRequest
import com.cydelor.ai.base.BaseFaceTask
import com.cydelor.base.AppInfoManager
import com.cydelor.base.bean.ExpandMode
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.common.utils.Logger
import config.AppConfig
import org.json.JSONObject
import res.Strings
import toast.ToastUtil
import java.io.File

/**
 * Keeps the intent so that startTask can read the tool_params extra.
 */
class FaceFusionObserver(context: Context, private var intent: Intent) :
    BaseFaceObserver(context, BaseFaceObserver.fromIntent(intent)) {
    /**
     * Null until startTask finds or creates a task; cancelTask, resetTask and stopTask set it back
     * to null.
     */
    private var task: BaseFaceTask? = null

    /**
     * Resets the task and the shared AiFaceState, calls start3, and removes the task from the
     * manager under the same key startTask uses, so the next startTask creates a new task.
     */
    override fun cancelTask() {
        task?.reset()
        AiFaceState.reset()
        task?.start3()
        // The key is read after release: the template resId and user id the task was created
        // under.
        val key = "${this.templateItem.resId}_${AppInfoManager.getInstance().getUserId()}"
        AiFaceTaskHolder.getFaceFusionManager().removeTask(key)
        task = null
        Logger.debug(tag, "giveUpTask")
    }

    /**
     * Unlike cancelTask, this replaces the callback with null first and leaves AiFaceState
     * unchanged.
     */
    override fun resetTask() {
        Logger.debug(tag, "releaseTask")
        replaceCallback(null)
        task?.reset()
        task?.start3()
        val key = "${this.templateItem.resId}_${AppInfoManager.getInstance().getUserId()}"
        AiFaceTaskHolder.getFaceFusionManager().removeTask(key)
        task = null
    }

    /**
     * Attaches to an existing task when the manager has one for this key, otherwise creates and
     * submits one; with a savePath it reports the saved result instead of attaching.
     */
    override fun startTask() {
        if (this.templateItem == null) {
            getCallback()?.onFail(FaceTaskFailState.FinishActivity)
            return
        }
        // Only the two tool flows may run without a template effect, because they take their
        // parameters from the intent.
        if (this.templateItem.extraObject?.effect.isNullOrEmpty() && from != "tool_expand" && from != "tool_enhance") {
            getCallback()?.onFail(FaceTaskFailState.FinishActivity)
            return
        }
        if (pathList.isNullOrEmpty()) {
            getCallback()?.onFail(FaceTaskFailState.FinishActivity)
            return
        }
        // The manager is initialized before findTask; the key is resId_userId, e.g. resId 12 and
        // user u1 give 12_u1.
        AiFaceTaskHolder.initialize(context)
        task = AiFaceTaskHolder.getFaceFusionManager().findTask(
            "${this.templateItem.resId}_${AppInfoManager.getInstance().getUserId()}"
        )
        // A task is submitted only when none is found and there is no saved result.
        if (task == null && savePath == null) {
            // Coming from the dialog while the same template's task is running and not finished
            // gives FromDialogFail instead of a second task.
            if ("open_face_fusion_from_dialog" == from && AiFaceState.isSameTemplate(this.templateItem) &&
                !AiFaceState.isTaskFinished() && AiFaceState.isTaskRunning()
            ) {
                getCallback()?.onFail(FaceTaskFailState.FromDialogFail)
                return
            }
            //重新启动任务
            AiFaceState.reset()
            // Keeps the non-empty paths of files that exist; e.g. [a.jpg, "", null] with only
            // a.jpg on disk gives [a.jpg]. If nothing is left, isStarted is false and the screen
            // is told to finish.
            val isPathSupport =
                pathList?.filterNotNull()?.filter { it.isNotEmpty() && File(it).exists() }
            val isStarted = isPathSupport?.let {
                if (isPathSupport.isNotEmpty()) {
                    val outDirPath = Const.getSaveDir(context, true)
                    val params: HashMap<String, String> = HashMap()
                    // optInt and optString turn missing keys into 0 or an empty string; the
                    // JSONObject constructor throws if tool_params is not valid JSON.
                    if (from == "tool_expand") {
                        val content = intent.getStringExtra("tool_params")
                        val toolParams = JSONObject(content)
                        // The mode number is compared with the enum ordinal, so it depends on the
                        // declaration order of ExpandMode: proportion mode sends ratio, and any
                        // other mode sends location.
                        if (toolParams.optInt("mode") == ExpandMode.EXPAND_PROPORTION_MODE.ordinal) {
                            params["ratio"] = toolParams.optInt("ratio").toString()
                            params["effectType"] = toolParams.optString("effectType")
                            params["width"] = toolParams.optInt("width").toString()
                            params["height"] = toolParams.optInt("height").toString()
                        } else {
                            params["location"] = toolParams.optString("location").toString()
                            params["effectType"] = toolParams.optString("effectType")
                            params["width"] = toolParams.optInt("width").toString()
                            params["height"] = toolParams.optInt("height").toString()
                        }
                    } else if (from == "tool_enhance") {
                        val content = intent.getStringExtra("tool_params")
                        val toolParams = JSONObject(content)
                        params["oldPicture"] = toolParams.optString("oldPicture")
                        params["effectType"] = toolParams.optString("effectType")
                        params["width"] = toolParams.optInt("width").toString()
                        params["height"] = toolParams.optInt("height").toString()
                    } else {
                        params["effectType"] = this.templateItem.extraObject?.effect ?: "1"
                        // controlNetId is sent only when the template has one.
                        this.templateItem.extraObject?.controlNetId?.let {
                            params["controlNetId"] = it
                        }
                    }
                    // Uses the same resId_userId key as findTask so that a later startTask finds
                    // this task; an absent user id is sent as an empty string.
                    val request = AiRequest().apply {
                        taskKey = "${this@FaceFusionObserver.templateItem.resId}_${AppInfoManager.getInstance().getUserId()}"
                        resId = this@FaceFusionObserver.templateItem.resId.toString()
                        userId = AppInfoManager.getInstance().getUserId() ?: ""
                        serviceSecret = DESUtil().getDec("72UcMnmGjNw=")
                        setAddWatermark(true)
                        debug = AppConfig.isDebug()
                        extensionParams = params
                        saveDir = outDirPath
                    }
                    task = AiFaceTaskHolder.getFaceFusionManager().createTask(request)
                    AiFaceState.setCurrentTemplate(this.templateItem)
                    val param = AiFaceRequestParam().apply {
                        images = isPathSupport
                        // The same params map is used both as the request's extensionParams and as
                        // the submit headers.
                        headers = params
                        taskCount = 1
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
        // A savePath means the result already exists: the task kept in AiFaceState is taken over
        // and cleared from the shared state, and the path goes to onDownloadComplete; otherwise a
        // toast says that the result is unavailable.
        if (savePath != null) {
            Log.e(
                tag,
                "aiGcTask:" + (task == null) + " stateTask:" + (AiFaceState.getCurrentTask() is AIGCTask)
            )
            if (task == null && AiFaceState.getCurrentTask() is AIGCTask) {
                task = AiFaceState.getCurrentTask() as AIGCTask
                AiFaceState.clearCurrentTask()
                onDownloadComplete(savePath)
            } else {
                ToastUtil.show(context, Strings.taskResultUnavailable)
            }
        } else {
            // Sends the current progress (0 when there is no task value) before registering as the
            // state listener.
            getCallback()?.onProgress(task?.currentProgress ?: 0.0f)
            task!!.assignStateListener(this)
        }
    }

    /**
     * Hands the task to AiFaceState without resetting it or removing it from the manager, unlike
     * cancelTask and resetTask.
     */
    override fun stopTask() {
        AiFaceState.keepTask(task)
        task = null
    }

    /**
     * Calls onComplete first, then onFail(ExportFail) for a null or empty path, otherwise
     * onSuccess with the path; nothing happens when no callback is set.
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
