/*
 * Drives the preload screen for an MV template: it checks whether the template is present,
 * downloads it if not, runs the component effect job when static elements must be edited, then
 * opens the edit screen or returns a result. Progress shown to the host activity comes from three
 * sources: download events, a fixed-interval ticker (`mRunnable`), and `mAutoEffectListener`
 * callbacks. When the template has to be downloaded first, the download fills the first half of
 * the bar and the effect work fills the second half. Bus observers, handler callbacks and the
 * animator are torn down in `removeListener` before every exit or restart. Boolean flags, chiefly
 * `mIsEditComponentFinish` and `mIsUpdateProgressUI`, coordinate when the jump to edit may happen
 * with the dialogs that can defer it.
 */
package com.lanbetec.preload

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.component.ComponentAutoEffectJob.AutoEffectListener
import com.cydelor.base.component.TaskInfo
import com.cydelor.base.util.isActivityDestroyed
import com.cydelor.base.manager.ComponentRouter
import com.cydelor.base.manager.ResourceStateManager
import com.cydelor.base.other.FontHelper
import com.cydelor.base.recommend.RecoAlgorithm
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.view.CommonDialog
import com.cydelor.base.view.DetectFailedCommonDialog
import com.cydelor.base.view.aitask.DialogType
import com.cydelor.base.view.aitask.TaskStateAlterDialog
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NetworkUtil
import ids.R
import app.tracking2.EventTracker
import componentui.ClBinding
import preloadui.MvPreloadBinding
import toast.ToastUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MvPreloadTask(
    activity: FragmentActivity,
    val binding: MvPreloadBinding
) : BaseAiPreLoadTask2(activity) {

    /**
     * Inflated into `binding.container` and attached on first access, which happens when
     * `initMvData` reads the preview view.
     */
    private val clBinding by lazy {
        ClBinding.inflate(LayoutInflater.from(appContext), binding.container, true)
    }
    /**
     * The host activity must implement PreLoadCallback, otherwise this cast throws when the task
     * is constructed.
     */
    private val progressListener = activity as PreLoadCallback
    private val videoRatio by lazy { templateItem.calcVideoRatio }
    private val localPath by lazy { templateItem.layerPath }
    private val elements by lazy {
        activity.intent.getParcelableArrayListExtra<StaticElement>("compound_elements_list")
    }
    /**
     * True only when the intent carried a non-empty element list. This decides between running the
     * effect job and jumping to edit as soon as the template is ready.
     */
    private val needStaticEdit by lazy { elements?.isNotEmpty() == true }
    private val fromValue by lazy { activity.intent.getStringExtra("face_fusion_from") }
    private var successObserver: Observer<String>? = null
    private var failedObserver: Observer<String>? = null
    private var progressObserver: Observer<String>? = null
    private var startTemplateDownloadObserver: Observer<String>? = null
    /**
     * Set from the template check. When false, every progress source is squeezed into the 50 to
     * 100 half of the bar.
     */
    private var isTemplateExist = false
    /**
     * Guards the success observer so that only the first matching success event is handled. It is
     * reset on each download start.
     */
    private var hasReceivedTemplateState = false
    /**
     * Step counter for `mRunnable`. It goes from 0 up to the element count and is reset in
     * `initMvData`.
     */
    private var tickCount = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private var previewView: View? = null
    private val lifecycleScope by lazy { activity.lifecycleScope }
    private var maxProgress = 100
    private var retryTime = 0
    /**
     * Share of the 99-point range given to each element. `progressRemainder` holds what is left
     * after integer division.
     */
    private var progressParts = 0
    private var progressRemainder = 0
    private var progress = 0
    private var defaultValue = "0"
    private var isAiGcType = false

    /**
     * 放弃弹窗
     */
    private var mGiveUpDIalog: CommonDialog? = null

    /**
     * 模板下载失败弹窗
     */
    private var mFailedDialog: CommonDialog? = null

    /**
     * MV任务未完成时，退出编辑弹窗
     */
    private var mExitDialog: Dialog? = null

    private var mIsClickGiveUp = false
    private var mIsClickOk = false
    private var mIsEditComponentFinish = false
    private var isFromHome = false
    /**
     * Set on the first `onProgress` callback. `onComplete` uses it to decide whether a closing
     * animation is still needed.
     */
    private var mIsTaskFinish = false
    /**
     * Set once the ticker reaches its last step, or once a ready template needs no edit. A finish
     * callback only navigates after this is set.
     */
    private var mIsUpdateProgressUI = false
    private var isPause = false
    /**
     * Records that navigation was due while the activity was paused, so that `onResume` performs
     * it.
     */
    private var pendingJump = false
    private var valueAnimator: ValueAnimator? = null

    init {
        binding.apply {
            // The wait button starts hidden. `onBackAction` relies on its visibility to choose
            // which dialog to show.
            waitButton.visibility = View.GONE
        }
    }

    /**
     * 监听MV对应的资源下载开始
     */
    private fun startObserverChangeTemplate() {
        // Logs the first start-download event with a "groupName_resId" value and the event's
        // numeric payload, then unregisters itself so later events are not logged.
        startTemplateDownloadObserver = Observer {
            val extraValue = "${templateItem.groupName}_${templateItem.resId}"
            EventTracker.logEventWithParam("template_start_download", "templates", extraValue)
            RecoAlgorithm.reportEvent("template_start_download", it.toInt())
            removeDownloadObserver()
        }
        LiveEventBus.get("template_start_download", String::class.java)
            .observeForever(startTemplateDownloadObserver!!)
    }

    private fun removeListener() {
        // The explicit removal is followed by a removal of all callbacks and messages, which also
        // drops any pending ticker post.
        mainHandler.removeCallbacks(mRunnable)
        mainHandler.removeCallbacksAndMessages(null)
        removeDownloadObserver()
        successObserver?.let {
            LiveEventBus.get("success_id", String::class.java).removeObserver(it)
        }
        failedObserver?.let {
            LiveEventBus.get("failed_id", String::class.java).removeObserver(it)
        }
        progressObserver?.let {
            LiveEventBus.get("progress_id", String::class.java).removeObserver(it)
        }
        // The end observer is removed unconditionally, even when it was never registered for this
        // run.
        LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").removeObserver(mEndObserver)
        Logger.error("devlog", "remove callback")
    }

    /**
     * 在指定时间内，达到要求进度
     */
    private fun animValue(value: Int, duration: Long) {
        // Values at or below the current progress, and zero durations, are applied immediately.
        // Only forward moves are animated, e.g. going from 30 to 70 over 1100 ms.
        if (value <= progress || duration == 0L) {
            setProgressValue(value)
            return
        }
        // Any running animation is cancelled first, so two animators never write progress at once.
        // The new one starts from the current value.
        valueAnimator?.cancel()
        valueAnimator = ValueAnimator.ofInt(progress, value).apply {
            setDuration(duration)
            addUpdateListener {
                val value = it.animatedValue as Int
                setProgressValue(value)
            }
        }
        valueAnimator?.start()
    }

    /**
     * 设置进度
     */
    private fun setProgressValue(mProgress: Int) {
        // The internal value keeps the full 0 to 100 range. Only the copy sent to the activity is
        // clamped.
        progress = mProgress
        updateActivityProgress(mProgress)
    }

    /**
     * 更新Activity进度
     */
    fun updateActivityProgress(progress: Int) {
        // The activity never sees more than 90. For example, `setProgressValue(100)` in
        // `onTaskFinished` shows 90.
        val value = if (progress >= 90) 90 else progress
        progressListener.setProgress(value)
    }

    // 跳转到编辑页
    internal fun jumpToEdit() {
        // The task info is read before `reset(false)` runs, so what is handed to the edit screen
        // is taken before the reset.
        val pendingTasks = ComponentAutoEffectJob.getTaskInfo()
        updateAutoEffectState(false)
        Logger.error("devlog", "jumpToEdit isFromHome:$isFromHome")
        if (isFromHome) {
            ComponentRouter.instance.startEdit(activity, pendingTasks)
        } else {
            // When the screen was not opened from home, the caller receives RESULT_OK and opens
            // the editor itself.
            activity.setResult(Activity.RESULT_OK)
        }
        activity.finish()
    }

    // 返回 MV 详情页
    private fun finishAndBackMvDetail() {
        valueAnimator?.cancel()
        removeListener()
        updateAutoEffectState(true)
        // The `backToDetail` extra tells the caller to stay on the detail page instead of going to
        // edit.
        val data = Intent().apply {
            putExtra("backToDetail", true)
        }
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    // 取消任务并结束当前页
    private fun stopTaskAndFinish() {
        valueAnimator?.cancel()
        removeListener()
        // Unlike `finishAndBackMvDetail`, this also cancels the AIGC work before resetting the job
        // as finished.
        ComponentAutoEffectJob.cancelAigcActions()
        updateAutoEffectState(true)
        activity.finish()
    }

    /**
     * 回到home页
     */
    fun startHome() {
        // The AIGC actions are not cancelled here, so pending work stays with the job while home
        // is shown.
        ComponentAutoEffectJob.detachStaticEditView()
        val postCard = ArouterHolder.getInstance().build("/home/main")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        RouteNavigator.navigate(postCard, activity)
        activity.finish()
    }

    /**
     * 通知AI component 去更新
     */
    private fun updateAutoEffectState(taskFinished: Boolean) {
        val instance = ComponentAutoEffectJob
        instance.detachStaticEditView()
        // The flag is passed straight to `reset`. Exits that abandon the task pass true, and the
        // jump to edit passes false.
        instance.reset(taskFinished)
    }

    /**
     * 退出AiGc Dialog
     */
    fun showAiGcExitDialog() {
        //离开AI处理中页面弹窗
        if (mExitDialog == null) {
            // Built once and then reused. Clicks are ignored after the component has finished,
            // because completion is handled by `onComplete`.
            mExitDialog =
                TaskStateAlterDialog(activity, DialogType.Retain) { position: Int ->
                    if (mIsEditComponentFinish) {
                        return@TaskStateAlterDialog
                    }
                    // Position 0 abandons the task. Any other position leaves it running and goes
                    // home.
                    if (position == 0) {
                        //结束
                        ComponentAutoEffectJob.cancelAigcActions()
                        EventTracker.logEventWithParam(
                            "template_preprocess_popup_click",
                            "cause",
                            "give_up"
                        )
                        stopTaskAndFinish()
                    } else {
                        //后台处理
                        EventTracker.logEventWithParam(
                            "template_preprocess_popup_click",
                            "cause",
                            "wait_in_background"
                        )
                        startHome()
                    }
                }
        }
        mExitDialog?.show()
        EventTracker.logEvent("template_preprocess_popup_show")
    }

    /**
     * 去edit页面点击"等待后台先处理其他照片"
     */
    fun setupWaitButton() {
        val view = binding.waitButton
        // The button is kept hidden here. Only the click handler is installed, and it goes home
        // without cancelling the task.
        view.visibility = View.GONE
        view.setOnClickListener {
            EventTracker.logEvent("template_preprocess_home_click")
            EventTracker.logEventWithParam("template_wait_background_click", "type", "MV")
            startHome()
        }
    }

    /**
     * 显示GiveUp弹窗
     */
    fun showGiveUpDialog() {
        // Built once and then reused. `mIsClickGiveUp` is cleared before every show so that a
        // stale confirm does not carry over.
        if (mGiveUpDIalog == null) {
            mGiveUpDIalog = CommonDialog(activity).apply {
                val giveUpView = LayoutInflater.from(
                    activity
                ).inflate(R.layout.dialog_common, null, false)
                setContentView(giveUpView)
                findViewById<TextView>(R.id.tv_dialog_title)?.text =
                    activity.getString(R.string.exit_dialog_title)
                val mtvOk = findViewById<TextView>(R.id.tv_dialog_confirm)
                mtvOk.text = activity.getString(R.string.exit_dialog_confirm)
                val mTvCancel = findViewById<TextView>(R.id.tv_dialog_cancel)
                mTvCancel.setOnClickListener{
                    mIsClickGiveUp = false
                    mGiveUpDIalog?.dismiss()
                }
                //确定取消并退回Home/Edit
                mtvOk.setOnClickListener{
                    mIsClickGiveUp = true
                    mGiveUpDIalog?.dismiss()
                    valueAnimator?.cancel()
                    stopTaskAndFinish()
                }
                // On any dismissal other than a confirmed give-up, this performs a jump to edit
                // that was held back while the dialog was open. It happens only if both the
                // component and the progress ticker have finished.
                setOnDismissListener{
                    Log.e(
                        "devlog",
                        "mIsClickGiveUp:$mIsClickGiveUp mProgress:$progress mIsEditComponentFinish:$mIsEditComponentFinish mIsUpdateProgressUI:$mIsUpdateProgressUI"
                    )
                    if (!mIsClickGiveUp) {
                        if (mIsEditComponentFinish && mIsUpdateProgressUI) {
                            jumpToEdit()
                        }
                    }
                }
            }
        }
        mIsClickGiveUp = false
        mGiveUpDIalog?.show()
    }

    /**
     * 显示错误弹窗
     * @param msg 错误信息
     */
    private fun showErrorDialog(@StringRes msg: Int) {
        // A destroyed activity cannot host a dialog, so the error is dropped.
        if (activity.isActivityDestroyed()) {
            return
        }
        // The dialog is built inside `runOnUiThread`, so it is created on the main thread whatever
        // thread reports the error.
        activity.runOnUiThread {
            val dialog = DetectFailedCommonDialog(
                activity,
                DensityUtils.dpToPx(appContext, 280f),
                0
            )
            val view = LayoutInflater.from(appContext).inflate(R.layout.dialog_detect_failed,null,false)
            dialog.setCancelable(false)
            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(true)
            view.findViewById<TextView>(R.id.tv_detect_failed_confirm).apply {
               setText(R.string.detect_failed_confirm)
                setOnClickListener {
                    dialog.dismiss()
                }
            }
            // However the dialog is dismissed, the screen closes back to the MV detail page.
            dialog.setOnDismissListener{
                finishAndBackMvDetail()
            }
            dialog.findViewById<View>(R.id.tv_detect_failed_message)?.let { it as? TextView }?.apply {
                text = activity.getString(msg)
            }
            dialog.show()
        }
    }

    /**
     * 显示资源下载失败弹窗
     */
    fun showFailedDialog() {
        // Built once and then reused. `mIsClickOk` is cleared before each show, so only a retry
        // click keeps the screen open.
        if (mFailedDialog == null) {
            mFailedDialog = CommonDialog(activity).apply {
                val failedView = LayoutInflater.from(appContext).inflate(R.layout.dialog_common, null, false)
                setContentView(failedView)
                findViewById<TextView>(R.id.tv_dialog_title)?.text =
                    activity.getString(R.string.retry_dialog_title)
                findViewById<TextView>(R.id.tv_dialog_message)?.text =
                    activity.getString(R.string.retry_dialog_message)

                val okView = findViewById<TextView>(R.id.tv_dialog_confirm)
                okView.text = activity.getString(R.string.retry_dialog_confirm)
                val cancelView = findViewById<TextView>(R.id.tv_dialog_cancel)
                cancelView.setOnClickListener {
                    mFailedDialog?.dismiss()
                }
                okView.setOnClickListener{
                    // Retry is refused while offline. The dialog stays open and a toast is shown.
                    if (!NetworkUtil.isNetworkAvailable(appContext)) {
                        ToastUtil.show(appContext, appContext.getString(R.string.network_unavailable))
                        return@setOnClickListener
                    }
                    mIsClickOk = true
                    mFailedDialog?.dismiss()
                    // Listeners are removed before the download restarts, because
                    // `startTemplateDownload` registers a fresh set.
                    removeListener()
                    retryTime = 0
                    // 从0开始进度为0
                    setProgressValue(0)
                    startTemplateDownload()
                }
                //点击取消／返回键／手势返回功能都问退出到上一页
                setOnDismissListener {
                    if (!mIsClickOk) {
                        stopTaskAndFinish()
                    }
                }
            }
        }
        mIsClickOk = false
        mFailedDialog?.show()
    }

    /**
     * Registered only after the success event for this template. A true value means the download
     * phase is over.
     */
    private val mEndObserver = Observer<Boolean> { t ->
        if (t) {
            Logger.error("devlog", "*****mEndObserver*******")
            if (!needStaticEdit) {
                mIsEditComponentFinish = true
                mIsUpdateProgressUI = true
                // While the give-up dialog is open the jump is deferred. The flags set above let
                // its dismiss listener jump later.
                if (mGiveUpDIalog != null && mGiveUpDIalog!!.isShowing()) return@Observer
                jumpToEdit()
            } else {
                // With static elements, the download observers are dropped and the effect job is
                // started on the now-ready template.
                removeListener()
                initMvData()
            }
        }
    }

    /**
     * Advances progress one element per 1100 ms. With 4 elements (parts 24, remainder 3) and the
     * template present, it goes 3, 27, 51, 75, 99. With the template downloaded, it goes 51, 63,
     * 75, 87, 99.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            val size = elements?.size ?: 0
            // `tickCount` takes values from 0 to size inclusive, so there are size + 1 steps and
            // the last one lands on 99.
            if (tickCount <= size) {
                val time: Long = 1100
                val value: Int
                if (isTemplateExist) {
                    value = progressParts * tickCount + progressRemainder
                } else {
                    //根据需求模板资源下载需要占进度条50%
                    value = (50 + 0.5 * (progressParts * tickCount + progressRemainder)).toInt()
                }
                //根据需求模板资源下载需要占进度条50% 0.5 为一半 50为进度百分之50;
                var progress = value
                animValue(progress, time)
            }
            //当前正在编辑的item再显示完之后需要做onTaskFinish操作
            if (tickCount == size) {
                mIsUpdateProgressUI = true
                if (mIsEditComponentFinish) {
                    onTaskFinished()
                }
                return
            }
            tickCount++
            mainHandler.postDelayed(this, 1100)
        }
    }

    /**
     * Receives callbacks from the component effect job and maps them onto progress, error dialogs
     * and the finish path.
     */
    private val mAutoEffectListener: AutoEffectListener = object : AutoEffectListener {
        override fun onProgress(position: Int) {
            mIsTaskFinish = true
            if (isTemplateExist) {
                setProgressValue(position)
            } else {
                //根据需求模板资源下载需要占进度条50%
                setProgressValue((0.5 * position).toInt() + 50)
            }
        }

        override fun onAigcFail() {
            showErrorDialog(R.string.process_failed_tip)
        }

        override fun onFaceDetectFail() {
            showErrorDialog(R.string.face_detect_failed_tip)
        }

        override fun onError() {
            showErrorDialog(R.string.process_failed_tip)
        }

        override fun onComplete() {
            Logger.error("devlog", "onComplete mIsAiGcType：$isAiGcType mIsUpdateProgressUI:$mIsUpdateProgressUI")
            mIsEditComponentFinish = true
            // AIGC completion closes any open retain or give-up dialog, so the jump cannot be held
            // back by it.
            if (isAiGcType) {
                if (mExitDialog != null && mExitDialog!!.isShowing) {
                    mExitDialog!!.dismiss()
                }
                if (mGiveUpDIalog != null && mGiveUpDIalog!!.isShowing) {
                    mGiveUpDIalog!!.dismiss()
                }
                // If no progress was ever reported, the bar is animated to 100 over one second
                // before finishing.
                if (mIsTaskFinish) {
                    onTaskFinished()
                } else {
                    val time: Long = 1000
                    animValue(100, time)
                    lifecycleScope.launch {
                        delay(time)
                        setProgressValue(100)
                        onTaskFinished()
                    }
                }
            } else{
                // A non-AIGC run finishes here only if the ticker is done. Otherwise the ticker's
                // last step calls `onTaskFinished`.
                if(mIsUpdateProgressUI) {
                    onTaskFinished()
                }
            }

        }

        override fun onAigcReady() {
            if (isFromHome) {
                // A task resumed from home restores the job's current progress instead of starting
                // at zero.
                setProgressValue(ComponentAutoEffectJob.progress)
            }
            setupWaitButton()
            EventTracker.logEventWithParam("template_wait_background_show", "type", "MV")
        }

        override fun onAigcType(aigcType: Boolean) {
            isAiGcType = aigcType
            // Non-AIGC work is paced by the ticker. The runnable is removed before posting so that
            // only one chain runs.
            if (!aigcType) {
                mainHandler.removeCallbacks(mRunnable)
                mainHandler.post(mRunnable)
            }
        }

    }

    /**
     * Common end point: it tears down listeners, pins progress to 100, then jumps to edit. While
     * paused it leaves `pendingJump` for `onResume`.
     */
    internal fun onTaskFinished() {
        removeListener()
        valueAnimator?.cancel()
        setProgressValue(100)
        // For non-AIGC runs an open give-up dialog blocks the jump. Its dismiss listener then
        // jumps, because both finish flags are set by this point.
        if (isAiGcType || mGiveUpDIalog == null || !mGiveUpDIalog!!.isShowing) {
            pendingJump = true
            if (!isPause) {
                jumpToEdit()
            }
        }
    }

    /**
     * 资源下载
     */
    private fun startTemplateDownload() {
        // The success guard is cleared so that a retried download can be recognised again.
        hasReceivedTemplateState = false
        startObservers()
        ResourceStateManager.getInstance().download(templateItem, appContext)
    }

    /**
     * 初始化MV数据并绑定预览
     */
    @SuppressLint("ClickableViewAccessibility")
    protected fun initMvData() {
        Logger.error("devlog", "initMvData")
        // The ticker and its done flag are reset, since this can run again after a download
        // completes.
        tickCount = 0
        mIsUpdateProgressUI = false
        val clComponent = ComponentAutoEffectJob
        var taskInfo = clComponent.getTaskInfo()
        // If the job holds no task info, a fresh one is built from the template and the intent's
        // elements.
        if (taskInfo == null) {
            taskInfo = TaskInfo(templateItem, elements)
        }
        previewView = clBinding.previewView
        if (previewView != null) {
            // From home, the task already exists in the job: this attaches to it, re-hosts its
            // view and restores its state.
            if (isFromHome) {
                setupWaitButton()
                clComponent.setListener(mAutoEffectListener)
                clComponent.updateContainer(previewView!!)
                previewView?.visibility = View.INVISIBLE
                // A saved task resumes at its recorded progress. A pending task counts as already
                // finished and jumps straight to edit.
                if (clComponent.hasSavedTask) {
                    setProgressValue(clComponent.progress)
                } else if (clComponent.hasPendingTask) {
                    setProgressValue(100)
                    mIsEditComponentFinish = true
                    onTaskFinished()
                }
            } else {
                // 原MV大图业务的静态编辑，需要先设置任务
                clComponent.setTaskInfo(taskInfo)
                clComponent.setListener(mAutoEffectListener)
                clComponent.bindContainer(previewView!!)
            }
        }
    }

    override fun setupTask() {
        binding.apply {
            closeButton.setOnClickListener{
                onBackAction() // 关闭 处理
            }
            tipView.visibility = View.GONE
            hintView.visibility = View.GONE
            // Everything else starts from here: intent parsing leads to the template check, which
            // leads to download or edit.
            parseIntentExtras()
        }
    }

    /**
     * 检查模版是否下载好，
     * 如果资源已存在，则初始化MV数据或直接跳转编辑页，
     * 如果资源不存在，则开始下载
     */
    private fun checkTemplateExists() {
        val resourceState = ResourceStateManager.getInstance()
        resourceState.checkResource(templateItem, appContext) {
            isTemplateExist = templateItem.isTemplateExist()
            // A present template either runs the element edit or, with nothing to edit, animates
            // to 100 over one second and then jumps.
            if (isTemplateExist) {
                if (needStaticEdit) {
                    initMvData()
                } else {
                    val time: Long = 1000
                    animValue(100, time)
                    lifecycleScope.launch {
                        delay(time)
                        setProgressValue(100)
                        mIsUpdateProgressUI = true
                        mIsEditComponentFinish = true
                        // After the delay, an open give-up dialog defers the jump to its dismiss
                        // listener.
                        if (mGiveUpDIalog != null) {
                            if (!mGiveUpDIalog!!.isShowing) {
                                jumpToEdit()
                            }
                        } else {
                            jumpToEdit()
                        }
                    }
                }
            } else {
                // A missing template while offline goes straight to the retry dialog instead of
                // starting a download.
                if (!NetworkUtil.isNetworkAvailable(appContext)) {
                    showFailedDialog()
                    return@checkResource
                }
                startTemplateDownload()
            }
        }
    }

    /**
     * 解析Intent传递的参数
     */
    private fun parseIntentExtras() {
        // Without a local path nothing is parsed and the template check is never started.
        if (localPath.isNullOrEmpty()) return
        if (!fromValue.isNullOrEmpty()) {
            // Only this exact `from` value counts as coming from home. Such runs are always
            // treated as AIGC.
            isFromHome = fromValue == "arg_from_home_or_detail_to_pre_edit_mv"
            if (isFromHome) {
                isAiGcType = true
            }
        }
        if (elements != null && elements!!.size > 0) {
            // The 99 points are split across elements, e.g. 5 elements give parts 19 and remainder
            // 4, so the last tick reaches 19 × 5 + 4 = 99.
            progressParts = 99 / elements!!.size
            progressRemainder = 99 % elements!!.size
            Log.e(
                "devlog",
                "mProgressParts:$progressParts mProgressRemainder:$progressRemainder"
            )
        }
        //判断模板是否下载好
        checkTemplateExists()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The job is reset as finished whenever the host is destroyed, whichever exit path was
        // taken.
        ComponentAutoEffectJob.resetState(true)
        valueAnimator?.cancel()
        removeListener()
        activity.lifecycle.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        isPause = true
        if(isAiGcType) {
            // AIGC task info is persisted on every pause, so a later session can find it as a
            // saved task.
            ComponentAutoEffectJob.persistTaskInfo()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        isPause = false
        EventTracker.logEventWithParam("template_preprocess_show", "templates","""${templateItem.groupName}_${templateItem.resId}""",)
        // Performs the jump that `onTaskFinished` held back while paused. The flag is cleared
        // either way.
        if (pendingJump) {
            jumpToEdit()
        }
        pendingJump = false
    }

    /**
     * monitor the downloading state of templates and templates' requisites
     */
    private fun startObservers() {
        registerLoadingStateObservers()
        startObserverChangeTemplate()
    }

    /**
     * 移除监听
     */
    private fun removeDownloadObserver() {
        startTemplateDownloadObserver?.let {
            LiveEventBus.get("template_start_download", String::class.java)
                .removeObserver(it)
        }
    }

    private fun registerLoadingStateObservers() {
        // The success and failure observers are created only once and then re-registered on each
        // retry. The progress observer is rebuilt on every call.
        if (successObserver == null) {
            successObserver = Observer {
                Logger.debug(
                    "ComponentTaskActivity",
                    "receiver Load success observer $it --- templateId : ${templateItem.resId} -- hasReceived : $hasReceivedTemplateState"
                )
                // Success events carry a template id. Only one matching this template is acted on,
                // and only once per download.
                if (templateItem.resId.toString() == it && !hasReceivedTemplateState) {
                    hasReceivedTemplateState = true
                    successObserver?.let { observer ->
                        LiveEventBus.get("success_id", String::class.java)
                            .removeObserver(observer)
                    }
                    // The end observer is attached before dependency handling is posted, so the
                    // end of the download phase reaches `mEndObserver`.
                    LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID")
                        .observeForever(mEndObserver)
                    val extraObject = templateItem.extraObject
                    // 等待资源下载完成再调用
                    FontHelper.postSuccessAfterResDownload(extraObject?.resDep, "")
                }
            }
            failedObserver = Observer {
                // The failure observer removes itself on first use, then shows the retry dialog.
                failedObserver?.let { observer ->
                    LiveEventBus.get("failed_id", String::class.java)
                        .removeObserver(observer)
                }
                ToastUtil.show(appContext, appContext.getString(R.string.load_failed_toast))
                showFailedDialog()
            }
        }
        progressObserver = Observer {
            // With static elements, download progress fills half the bar: 60 becomes 30. Without
            // them it fills the whole bar.
            val sum = (if (needStaticEdit) 0.5f else 1f) * it.toInt()
            setProgressValue(sum.toInt())
            // The progress observer stops listening once the download reports 100.
            if (it.toInt() == 100) progressObserver?.let { observer ->
                LiveEventBus.get("progress_id", String::class.java)
                    .removeObserver(observer)
            }
        }
        Logger.debug("ComponentTaskActivity", "register Load success observer")
        LiveEventBus.get("success_id", String::class.java)
            .observeForever(successObserver!!)
        LiveEventBus.get("failed_id", String::class.java)
            .observeForever(failedObserver!!)
        LiveEventBus.get("progress_id", String::class.java)
            .observeForever(progressObserver!!)
        Logger.stopTimer("registerLoadingStateObserver")
    }

    override fun onBackAction() {
        // Non-AIGC runs always ask whether to give up. AIGC runs offer the retain dialog only when
        // the wait button is visible.
        if (!isAiGcType) {
            showGiveUpDialog()
        } else {
            if (binding.waitButton.visibility != View.VISIBLE) {
                showGiveUpDialog()
            } else {
                showAiGcExitDialog()
            }
        }
    }
}
