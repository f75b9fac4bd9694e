/*
 * Runs the screen shown while an AI face task works in the background: it starts the observer's
 * task, passes progress to the page callback, and opens the fusion preview once a result path
 * arrives. For some template types, a non-VIP user with a configured wait time must first watch a
 * rewarded ad. The result then opens only after the ad closes and the path exists, whichever comes
 * last. The export listener, ad callback and lifecycle hooks share sharePath, isReady, paused and
 * waitDuration, so a result that arrives while paused is opened in onResume. setupTask must run
 * first, since it computes waitDuration and installs the listener before starting the task.
 */
package com.lanbetec.preload

import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import ads.AdCallback
import ads.AdManager
import com.lanbetec.facefusion.LoadingPopupDialog
import com.lanbetec.facefusion.observer.FaceFusionObserver
import com.lanbetec.facefusion.observer.BaseFaceObserver
import com.lanbetec.facefusion.observer.FaceTaskFailState
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.ai.constants.CloudErrorCode
import com.cydelor.ai.constants.TencentErrorCode
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.dialog.BaseAdDialog
import com.cydelor.base.dialog.ImageTextDialog
import com.cydelor.base.util.isActivityDestroyed
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.base.util.navigate
import com.cydelor.base.view.CenteredDialog
import com.cydelor.base.view.aiface.AiFaceDialogHelper
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import databinding.AiPreloadBinding
import app.tracking2.EventTracker
import export.ExportFailHandler
import com.cydelor.base.util.FileUtil
import res.R
import toast.ToastUtil
import java.io.File

/**
 * Each failure code is mapped to a dialog whose confirm button resets the task and finishes the
 * activity.
 */
open class BaseAiPreLoadTask(
    activity: FragmentActivity,
    val binding: AiPreloadBinding,
    private val iView: PreLoadCallback,
) : BaseAiPreLoadTask2(activity) {
    
    /**
     * Set in onPause and cleared in onResume. While it is true, onSuccess only stores the path and
     * leaves navigation to onResume.
     */
    protected var paused: Boolean = false
        private set
    private var startTime: Long = System.currentTimeMillis()
    /**
     * Set once in setupTask. Zero means no ad gate, so the result opens as soon as it exists.
     */
    private var waitDuration: Long = 0L
    
    // 定义任务参数
    private val mFrom by lazy {
        activity.intent.getStringExtra("face_fusion_from")
    }
    
    private val mPerfKey by lazy {
        // Read lazily from the intent and forwarded unchanged to the preview under the same extra
        // key.
        activity.intent.getStringExtra("key_aigc_or_face_trace")
    }

    /**
     * Holds the last exit confirmation so onDestroy can dismiss it.
     */
    private var dialog: ImageTextDialog? = null

    /**
     * Created on first use and reused, so later errors only replace the message text.
     */
    private var progressDialog: CenteredDialog? = null

    /**
     * Stops the task and stores a back-home runnable, which getPreRunnable exposes, then hands the
     * exit to the page through requestExit.
     */
    private fun onBackHomeClick(v: View) {
        prepareExit()
        val isAigcObserver = observer is FaceFusionObserver
    }

    private fun onCancelClick(v: View) {
        // ClickUtils.canClick guards against rapid repeated taps opening the ad twice.
        if (ClickUtils.canClick()) {
            // 弹出广告，并且去观察广告结果；
            if (AdManager.isReady("47")) {
                if (!activity.isActivityDestroyed()) {
                    // Only taskCallback.onAdClosed acts, so an ad that fails to show leaves the
                    // wait gate closed.
                    AdManager.show("47", taskCallback)
                }
            } else {
                // 如果广告没有加载成功，也直接爆出来对应的提示文案；
                ToastUtil.show(appContext, appContext.getString(R.string.ad_not_ready_tip))
            }
        }
    }

    private fun handleBackClick(v: View) {
        if (ClickUtils.canClick()) {
            showExitConfirm()
        }
    }

    /**
     * Returns early for a destroyed activity and runs the dialog update on the UI thread, so
     * observer callbacks can call it directly.
     */
    private fun showErrorTip(stringResId: Int, code: Int) {
        if (activity.isActivityDestroyed()) return
        activity.runOnUiThread {
            updateProgressDialog(stringResId, code)
        }
    }

    /**
     * The message is the resource string followed by the code in parentheses. For example, the
     * network tip with code -8 ends in "(-8)". The dialog is not cancelable, so only its confirm
     * button closes it.
     */
    private fun updateProgressDialog(stringResId: Int, code: Int) {
        if (progressDialog == null) {
            val contentView =
                LayoutInflater.from(appContext).inflate(R.layout.dialog_gallery_fusion_progress,
                    null, false)
            contentView.findViewById<View>(R.id.btn_confirm)
                .setOnClickListener { view -> onProgressCancel(view) }
            progressDialog =
                CenteredDialog(activity, DensityUtils.dpToPx(appContext, 280f), 0).apply {
                    setCancelable(false)
                    setContentView(contentView)
                }
        }
        progressDialog?.let { tipDialog ->
            (tipDialog.findViewById<View>(R.id.tv_message) as? TextView)?.text =
                activity.resources.getString(stringResId) + "(${code})"
            tipDialog.show()
        }
    }

    /**
     * Confirming an error abandons the task: it resets the observer and leaves the screen.
     */
    private fun onProgressCancel(view: View) {
        progressDialog?.dismiss()
        observer?.resetTask()
        activity.finish()
    }

    /**
     * Used only for failure code -5. Like the progress dialog, it is built once and reused.
     */
    private fun showWaitDialog() {
        if (activity.isActivityDestroyed()) return
        if (waitDialog == null) {
            waitDialog = CenteredDialog(activity, DensityUtils.dpToPx(appContext, 280f), 0)
            val contentView =
                LayoutInflater.from(appContext).inflate(R.layout.dialog_gallery_fusion_wait, null,
                    false)
            waitDialog?.setContentView(contentView)
            contentView.findViewById<View>(R.id.btn_confirm)
                .setOnClickListener { view -> onWaitCancel(view) }
        }
        if (!activity.isActivityDestroyed()) {
            waitDialog?.show()
        }

    }

    /**
     * Declared here but shared by showWaitDialog, onWaitCancel and onDestroy.
     */
    private var waitDialog: CenteredDialog? = null

    private fun onWaitCancel(view: View) {
        waitDialog?.dismiss()
        observer?.resetTask()
        activity.finish()
    }

    // 广告回调结束后切换为完成状态
    // The rewarded ad ends the non-VIP wait: the result opens now if it is there, else when it comes.
    private fun showCompleteState() {
        // isReady is set before jumpWithSharePath, so a result that arrives later takes the
        // isReady branch in onSuccess or onResume.
        isReady = true
        jumpWithSharePath()
        binding.watchAdView.visibility = View.GONE
        binding.watchAdTipView.visibility = View.GONE
        GradientTextUtil.setGradientColor(binding.completeTipView, R.color.gradient_start_color, R.color.gradient_end_color)
        binding.completeTipView.text = appContext.getString(R.string.preload_complete_tip)
        binding.completeTipView.visibility = View.VISIBLE
        binding.completeIconView.visibility = View.VISIBLE
    }

    private fun showExitConfirm() {
        Logger.debug("BaseFaceObserver", "showStayDialog")
        // A local variable lets the listener closures dismiss this exact instance. It is copied to
        // the field below so onDestroy can dismiss it too.
        var dialog: ImageTextDialog? = null
        val title = appContext.getString(R.string.str_cancel_dialog_title)
        val description = appContext.getString(R.string.edit_dialog_sub_title)
        dialog = ImageTextDialog(title, description, "102", activity, "117").apply {
            setConfirmText(appContext.getString(R.string.mv_str_cancel))
            setSubtext(appContext.getString(R.string.edit_dialog_ok))
            listener = object : BaseAdDialog.AdDialogListener {
                override fun onConfirm() {
                    // 用户选择离开：点击状况统计、取消 AI 任务、删除 AI 素材资源、返回到上一个页面
                    val params2: MutableMap<String, String> = HashMap()
                    params2["result"] = "sure"
                    // The event name depends on whether the template is an AI tool. Both buttons
                    // log the same event, with result "sure" or "cancel".
                    if (templateItem.isAiTool()) {
                        EventTracker.logEventWithParams("tools_preprocess_backpopup_click", params2)
                    } else {
                        EventTracker.logEventWithParams("template_preprocess_backpopup_click", params2)
                    }
                    dialog?.dismiss()
                    // Cancels the task and deletes any result file already produced before
                    // leaving, so no orphaned output is kept.
                    observer?.cancelTask()
                    if (!sharePath.isNullOrEmpty()) {
                        FileUtil.deleteFile(File(sharePath!!))
                    }
                    activity.finish()
                }

                override fun onCancel() {
                    // 用户选择留下：点击状况统计，关闭弹窗，停留当前页
                    val params1: MutableMap<String, String> = HashMap()
                    params1["result"] = "cancel"
                    if (templateItem.isAiTool()) {
                        EventTracker.logEventWithParams("tools_preprocess_backpopup_click", params1)
                    } else {
                        EventTracker.logEventWithParams("template_preprocess_backpopup_click", params1)
                    }
                    dialog?.dismiss()
                }

                override fun onExtraAction() {}

                override fun onDismiss() {}
            }
        }
        // 埋点：弹窗显示
        if (templateItem.isAiTool()) {
            EventTracker.logEvent("tools_preprocess_backpopup_show")
        } else {
            EventTracker.logEvent("template_preprocess_backpopup_show")
        }
        this.dialog = dialog
        dialog.show()
    }

    private var exitRunnable: Runnable? = null

    /**
     * Returns null until prepareExit has run.
     */
    override fun getPreRunnable(): Runnable? = exitRunnable

    private fun prepareExit() {
        // 先停止任务，再交给页面处理退出流程
        observer?.stopTask()
        exitRunnable = Runnable { backToHome() }
        this.iView.requestExit()
    }

    private fun backToHome() {
        // Posts "ignore" on the back-home channel before finishing this activity.
        LiveEventBus.get<String>("event_face_fusion_back_home").post("ignore")
        activity.finish()
    }

    /**
     * Shared by retryAction and showCompleteState. With no path yet it only logs, and onSuccess
     * later opens the result through its isReady branch.
     */
    private fun jumpWithSharePath() {
        if (!sharePath.isNullOrEmpty()) {
            observer?.resetTask()
            openFusionPreview(sharePath!!)
        } else {
            Logger.debug("BaseAiPreLoadTask", "sharePath is null")
        }
    }

    val aigcTaskId: String?
        get() = observer?.taskId

    /**
     * Open so subclasses can change the destination. It passes the task id, the source (defaulting
     * to "FaceFusion"), the template, the perf key and the photo paths (an empty list when there
     * is no observer).
     */
    open fun openFusionPreview(path: String) {
        ArouterHolder.getInstance().build("/gallery/fusionpreview")
            .withString("fusion_resource_path", path)
            .withString("intent_aigc_task_id", aigcTaskId)
            .withString("key_mv_from",
                observer?.from ?: "FaceFusion")
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_aigc_or_face_trace", mPerfKey)
            .withStringArrayList("intent_photo_path",
                observer?.pathList ?: arrayListOf())
            .navigate(activity, true)
    }

    /**
     * Set in setupTask and exposed through getPostRunnable. It retries opening the result if a
     * path exists.
     */
    private var retryAction: Runnable? = null

    override fun getPostRunnable(): Runnable? = retryAction

    override fun setupTask() {
        retryAction = Runnable { jumpWithSharePath() }
        // 如果设置了云端等待时间时长，就特殊对待一下
        waitDuration = when {
            templateItem.category == 1800 -> AppPreferences.getAiPhotographAdWaitLoadingTime(0L)
            templateItem.category == 1414 -> AppPreferences.getAdWaitLoadingTime(0L)
            templateItem.groupName == "Custom_Ai_Video" -> AppPreferences.getCustomAiVideoAdWaitLoadingTime(0L)
            else -> 0L
        }
        // 需要等待的模板，非 VIP 且广告可用时显示看广告入口
        if (templateItem.category == 1414 || templateItem.groupName == "Custom_Ai_Video" || templateItem.category == 1800) {
            // The watch-ad entry appears only for non-VIP users with that ad placement enabled.
            // Everyone else sees it hidden.
            if (!AppPreferences.isVipOrDebug(false) && AdManager.isEnabled("47")) {
                binding.watchAdView.visibility = View.VISIBLE
                binding.watchAdView.setOnClickListener { onCancelClick(it) }
            } else {
                binding.watchAdView.visibility = View.GONE
            }
        } else {
            binding.watchAdView.visibility = View.GONE
        }
        // 设置观察者
        observer?.setCallback(exportListener)
        observer?.startTask()

        binding.backView.setOnClickListener { handleBackClick(it) }
    }

    override fun onBackAction() {
        showExitConfirm()
    }

    /* 捕获生命周期*/
    override fun onDestroy(owner: LifecycleOwner) {
        // Dismisses every dialog this class may own. failDialog is cleared only when it is still
        // showing.
        super.onDestroy(owner)
        dialog?.dismiss()
        progressDialog?.dismiss()
        waitDialog?.dismiss()
        if (failDialog != null && failDialog!!.isShowing) {
            failDialog?.dismiss()
            failDialog = null
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        paused = true
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        paused = false
        Log.e("BaseFaceObserver", "onResume-----")
        // For example, a VIP user, or a wait time of 0, opens the result at once. A non-VIP user
        // on a gated template with a nonzero wait and no finished ad gets nothing here and must
        // wait for the ad to close.
        if (!sharePath.isNullOrEmpty()) {
            if (AppPreferences.isVipOrDebug(false) || waitDuration == 0L || !(templateItem.category == 1414 || templateItem.groupName == "Custom_Ai_Video" || templateItem.category == 1800)) {
                observer?.resetTask()
                openFusionPreview(sharePath!!)
                Logger.debug("任务执行状态", "云端没有设置等待时间，直接跳转")
            } else if (isReady) {
                observer?.resetTask()
                openFusionPreview(sharePath!!)
                Logger.debug("任务执行状态", "云端设置了等待时间，等待时间已经结束了，直接跳转")
            }
        }
    }

    private val taskCallback = object : AdCallback {
        override fun onAdLoaded() {}
        override fun onAdShowFailed() {}
        override fun onAdShown() {}
        // Skipped for a destroyed activity, because showCompleteState touches views and may
        // navigate.
        override fun onAdClosed() {
            if (!activity.isActivityDestroyed()) showCompleteState()
        }
    }

    /**
     * Updated by onStatusChanged (true when the task stops running) and set by onComplete.
     */
    protected var finished = false

    private val exportListener = object : BaseFaceObserver.ProgressListener {
        override fun onProgress(process: Float) {
            onExportProgress(process.toInt())
        }

        // A result that arrives after the activity is destroyed is deleted, not opened. The
        // branching below mirrors onResume's rules.
        override fun onSuccess(sharePath: String) {
            if (activity.isActivityDestroyed()) {
                FileUtil.deleteFile(File(sharePath))
                return
            }
            setExported(true)
            Log.e("BaseFaceObserver", "exportSuccess-----$paused")
            this@BaseAiPreLoadTask.sharePath = sharePath
            // The path is kept in sharePath, and onResume opens it when the page returns.
            if (paused) {
                // pass
            } else if (!AppPreferences.isVipOrDebug(false) && waitDuration != 0L && (templateItem.category == 1414 || templateItem.groupName == "Custom_Ai_Video" || templateItem.category == 1800)) {
                if (isReady) {
                    observer?.resetTask()
                    openFusionPreview(this@BaseAiPreLoadTask.sharePath!!)
                    Logger.debug("任务执行状态", "云端设置了等待时间，等待时间已经结束了，直接跳转")
                }
            } else {
                observer?.resetTask()
                openFusionPreview(this@BaseAiPreLoadTask.sharePath!!)
                Logger.debug("任务执行状态", "云端没有设置等待时间，直接跳转")
            }
            // On the first successful result, the share-first preference is marked done.
            if (templateItem != null) {
                if (AppPreferences.isShareFirst) {
                    AppPreferences.markShareFirstDone()
                }
            }
        }

        override fun onStatusChanged(running: Boolean) {
            finished = !running
        }

        override fun onFail(state: FaceTaskFailState) {
            if (activity.isActivityDestroyed()) return
            when (state) {
                FaceTaskFailState.FromDialogFail -> {
                    val faceDialog = AiFaceDialogHelper.createFailDialog(
                        activity, AiFaceState.getCurrentState()
                    )
                    faceDialog.setCancelable(false)
                    faceDialog.setCanceledOnTouchOutside(false)
                    // Dismissing the dialog resets the shared face state and finishes the
                    // activity, because the dialog cannot be cancelled any other way.
                    faceDialog.setOnDismissListener(DialogInterface.OnDismissListener {
                        AiFaceState.reset()
                        activity.finish()
                    })
                    faceDialog.show()
                }

                FaceTaskFailState.FinishActivity -> {
                    activity.finish()
                }

                FaceTaskFailState.ExportFail -> {
                    ToastUtil.show(activity, activity.getString(R.string.export_failed_tip))
                    // Shows a toast, then passes the template to ExportFailHandler before
                    // finishing.
                    ExportFailHandler.handle(templateItem, activity)
                    activity.finish()
                }

                else -> {
                }
            }
        }

        // Face-detection codes open a LoadingPopupDialog. Negative codes open the progress or wait
        // dialogs. Any other code is matched by substring.
        override fun onFailure(code: Int, msg: String?) {
            Log.e("BaseFaceObserver", "onSdkFail:$code")
            if (activity.isActivityDestroyed()) return
            when (code) {
                // The popup is created once and reused, and is given the template and the failure
                // code before each show.
                CloudErrorCode.NO_FACE_DETECTED.code, CloudErrorCode.FACE_ANGLE_ERROR.code, TencentErrorCode.NO_FACE_DETECTED.code, TencentErrorCode.FACE_AREA_INVALID.code, TencentErrorCode.FEATURE_POINT_THRESHOLD_ERROR.code, TencentErrorCode.FEATURE_POINT_OUTSIDE_ERROR.code -> {
                    if (failDialog == null) {
                        failDialog = LoadingPopupDialog(activity)
                    }
                    failDialog?.setTemplateItem(templateItem)
                    failDialog?.setCause(code)
                    failDialog?.show()
                }

                -11, -9 -> {
                    showErrorTip(R.string.common_error_tip, code)
                }

                -10 -> {
                    showErrorTip(R.string.common_error_tip, code)
                }

                -8 -> {
                    showErrorTip(R.string.network_error_tip, code)
                }

                -7 -> {
                    showErrorTip(R.string.network_error_tip, code)
                }

                -6 -> {
                    showErrorTip(R.string.common_error_tip, code)
                }

                -5 -> {
                    // Code -5 opens the wait dialog instead of an error message.
                    showWaitDialog()
                }

                -4 -> {
                    showErrorTip(R.string.server_busy_tip, code)
                }

                -3 -> {
                    showErrorTip(R.string.common_error_tip, code)
                }

                -2 -> {
                    showErrorTip(R.string.common_error_tip, code)
                }

                -1 -> {
                    showErrorTip(R.string.common_error_tip, code)
                }

                else -> {
                    // Matches substrings of the decimal text. For example, 21001 and 102100 both
                    // contain "2100" and show the common tip, while a code matching none of these
                    // is ignored without a dialog.
                    if (code.toString().contains("2100") ||
                        code.toString().contains("2200") ||
                        code.toString().contains("2300") ||
                        code.toString().contains("2400") ||
                        code.toString().contains("2500") ||
                        code.toString().contains("2700") ||
                        code.toString().contains("2900")) {
                        showErrorTip(R.string.common_error_tip, code)
                    }
                }
            }
        }

        // The back-home button is hidden once the task completes.
        override fun onComplete() {
            finished = true
            binding.backHomeView.visibility = View.GONE
        }
    }

    /**
     * Open for subclasses. The progress value is truncated from the float, so 99.9 becomes 99.
     */
    open fun onExportProgress(progress: Int) {
        iView.updateProgress(progress)
    }

    /**
     * Holds the result file path. It stays null until onSuccess and decides whether onResume and
     * jumpWithSharePath navigate.
     */
    protected var sharePath: String? = null
    /**
     * Every use is null-safe, so with no observer set the task calls do nothing.
     */
    open var observer: BaseFaceObserver? =null
    var failDialog: LoadingPopupDialog? = null

    /**
     * The back-home button is wired at construction, before setupTask runs.
     */
    init {
        binding.backHomeView.setOnClickListener { onBackHomeClick(it) }
    }

}
