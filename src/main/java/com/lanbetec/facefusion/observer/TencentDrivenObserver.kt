/*
 * Drives one Tencent face-driven task for a template and reports progress, success or failure to
 * progressListener. startTask first preloads a cloud effect when the style needs one, showing a
 * placeholder 0–10 progress animation, then calls itself again to find or create the task. After
 * such a retry, real progress is scaled into the 10–100 range. AiFaceState holds the shared
 * current template and task: onCancel resets it, onRelease hands the task to it, and startTask
 * takes a finished task from it when a save path is given.
 */
package com.lanbetec.facefusion.observer

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.lanbetec.preload.PreCloudEffect
import com.lanbetec.preload.StyleItemData
import com.cydelor.ai.facedriven.FaceDrivenTask
import com.cydelor.ai.tencent.TencentFaceDrivenTask
import com.cydelor.base.AppConfig
import com.cydelor.base.constance.Const
import com.cydelor.base.util.DESUtil
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.base.view.aiface.AiFaceTaskHolder
import com.cydelor.common.utils.Logger
import java.io.File
import res.R
import util.ToastUtil

class TencentDrivenObserver(
    context: Context,
    intent: Intent,
) : BaseFaceObserver(context, BaseFaceObserver.fromIntent(intent)) {

    private var faceTask: TencentFaceDrivenTask? = null

    /**
     * Set once a preload has run; from then on real progress is remapped to continue after the
     * animation.
     */
    private var isRetrying = false

    /**
     * Checked in the preload callback so a cancelled observer does not start the task.
     */
    private var isCancelled = false

    private var progressAnimator: ValueAnimator? = null

    private val preloadParams: StyleItemData = StyleItemData(
        styleName = templateItem().extraObject?.styleName ?: "none",
        isDisableGlobalDriven = templateItem().disableGlobalDriven,
        effectsType = templateItem().extraObject?.effectsType,
        modId = templateItem().extraObject?.mod_id
    )

    /**
     * Lazy, so the photo path extra is read only when a preload or outputPath needs it; a missing
     * extra throws here.
     */
    private val preCloudEffect: PreCloudEffect by lazy {
        val photoPath = intent.getStringExtra("intent_photo_path")
        PreCloudEffect(context, photoPath!!)
    }

    private fun startProgressAnimation() {
        progressAnimator?.cancel()
        // Emits 0 through 10 over five seconds as placeholder progress while the effect preloads;
        // the first real progress cancels it.
        progressAnimator = ValueAnimator.ofInt(0, 10).apply {
            duration = 5000
            addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                progressListener?.onProgress(value * 1f)
            }
            start()
        }
    }

    override fun onProgress(progress: Float) {
        AiFaceState.getTaskListener().onProgressUpdate(progress)
        if (progressListener != null) {
            progressAnimator?.cancel()
            // After a retry, real progress p becomes p*0.9+10, so 0 maps to 10 and 100 stays 100.
            val newProgress = if (isRetrying) progress * 0.9f + 10 else progress
            progressListener?.onProgress(newProgress)
        }
    }

    override fun onCancel() {
        isCancelled = true
        faceTask?.reset()
        AiFaceState.reset()
    }

    override fun onStop() {
        progressListener = null
        faceTask?.removeStateListener()
    }

    override fun onRelease() {
        // Passes the task to AiFaceState before dropping the local reference.
        AiFaceState.keepTask(faceTask)
        faceTask = null
    }

    override fun onSuccess(path: String?) {
        progressListener?.onComplete()
        // A null or empty path counts as an export failure, reported after onComplete.
        if (path.isNullOrEmpty()) {
            progressListener?.onFail(FaceTaskFailState.ExportFail)
        } else {
            progressListener?.onSuccess(path)
        }
    }

    override fun startTask() {
        // Preload is skipped when opened from the dialog or main page, for the none style, or when
        // the effect path is already known.
        if (sourceTag() != "open_face_fusion_from_dialog" &&
            sourceTag() != "Mainpage_FaceFusion" &&
            !preloadParams.isNoneStyle &&
            !preloadParams.hasEffectPath()
        ) {
            // The user cannot cancel while preloading; the task start below makes it cancelable
            // again.
            progressListener?.cancelable = false
            isRetrying = true
            startProgressAnimation()
            // 预加载
            preCloudEffect.load(preloadParams) {
                if (isCancelled) return@load
                startTask()
            }
            return
        }

        progressListener?.cancelable = true

        if (templateItem() == null || templateItem()?.projectId == null || templateItem()?.modelId == null || templateItem()
                ?.templateId == null
        ) {
            // 非法参数，直接退出
            progressListener?.onFail(FaceTaskFailState.FinishActivity)
            return
        }
        AiFaceTaskHolder.initialize(context)
        val client = AiFaceTaskHolder.getFaceDrivenClient()
        // Looks up an existing task for the same project, model and template before any new one is
        // created.
        faceTask = client.findTask(
            templateItem()!!.projectId,
            templateItem()!!.modelId,
            templateItem()!!.templateId
        )

        Logger.debug(logTag(), "${logTag()}::onCreate. projectId=${templateItem()!!.projectId}, modelId=${templateItem()!!.modelId}, task=$faceTask, savePath=$savePath")
        // A new task is created only when none was found and no result path was supplied.
        if (faceTask == null && savePath == null) {
            // Opened from the dialog for the same template whose task has neither finished nor is
            // running: reported as a dialog failure rather than restarted.
            if ("open_face_fusion_from_dialog" == sourceTag() &&
                AiFaceState.isSameTemplate(templateItem()!!) &&
                !AiFaceState.isTaskFinished() &&
                !AiFaceState.isTaskRunning()
            ) {
                progressListener?.onFail(FaceTaskFailState.FromDialogFail)
                return
            }

            AiFaceState.reset()
            if (TextUtils.isEmpty(outputPath) || !File(outputPath!!).exists()) {
                // 输出路径不存在，则退出
                progressListener?.onFail(FaceTaskFailState.FinishActivity)
                return
            }
            val saveDir = Const.getSaveDir(context, true)
            // The task saves into the save directory and starts on the effect path, writing into
            // resultDir().
            faceTask = AiFaceTaskHolder.getFaceDrivenClient().createTask(
                templateItem()!!.projectId,
                templateItem()!!.modelId,
                templateItem()!!.templateId,
                true,
                DESUtil().getDec("72UcMnmGjNw="),
                saveDir,
                templateItem()!!.disableGlobalDriven,
                AppConfig.getInstance().getCacheSubDir() ?: ""
            )
            AiFaceState.setCurrentTemplate(templateItem())
            faceTask!!.start(outputPath!!, resultDir())
        }
        // With a save path, only a finished task taken from AiFaceState counts as success;
        // otherwise a network failure toast is shown and no listener is attached.
        if (!savePath.isNullOrEmpty()) {
            Log.e(logTag(), "faceDrivenTask:${faceTask == null} stateTask:${AiFaceState.getCurrentTask() is FaceDrivenTask}")
            if (faceTask == null && AiFaceState.getCurrentTask() is TencentFaceDrivenTask) {
                faceTask = AiFaceState.getCurrentTask() as TencentFaceDrivenTask
                AiFaceState.clearCurrentTask()
                // 已完成，则不等待回调了
                onSuccess(savePath!!)
                return
            }
            ToastUtil.show(context, R.string.ai_common_network_failed2)
            return
        }
        // Skipped after a retry so the task's raw progress does not overwrite the preload
        // animation's value.
        if (progressListener != null && !isRetrying) {
            // 等待状态, 刷新进度条
            progressListener?.onProgress(faceTask?.progress ?: 0f)
        }
        // Registered last, so callbacks arrive only after the initial progress has been reported.
        faceTask!!.setStateListener(this)
    }

    /**
     * Prefers the effect path in the style data, falling back to the one the preload produced.
     */
    val outputPath: String?
        get() = preloadParams.effectPath ?: preCloudEffect.effectPath
}
