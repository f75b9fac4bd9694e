/*
 * Runs the preload screen that shows progress while a template is readied and then hands off to
 * editing. It first checks whether the template resource is present. If it is missing, it
 * downloads it and follows download progress, success and failure through LiveEventBus observers.
 * It then runs the ComponentAutoEffectJob singleton over the template's elements and maps that
 * job's callbacks onto one progress bar that is shared by both phases. Finishing depends on two
 * flags, mIsEditComponentFinish (the job finished) and mIsUpdateProgressUI (the bar finished), and
 * whichever is set second triggers jumpToEdit. An exit dialog left open holds that jump until the
 * dialog is dismissed.
 */
package com.lanbetec.preload

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.component.ComponentAutoEffectJob
import com.cydelor.base.component.TaskInfo
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.ComponentRouter
import com.cydelor.base.manager.ResourceStateManager
import com.cydelor.base.other.FontHelper
import com.cydelor.base.recommend.RecoAlgorithm
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.util.VibeBitmapServerUtil
import com.cydelor.base.view.CommonDialog
import com.cydelor.base.view.DetectFailedCommonDialog
import com.cydelor.base.view.aitask.DialogType
import com.cydelor.base.view.aitask.TaskStateAlterDialog
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.common.utils.NotchUtils
import databinding.ActivityComponentTaskBinding
import app.billing.BlockKeyProvider
import gallery.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import toast.ToastUtil
import app.tracking2.EventTracker

/**
 * Implements BlockKeyProvider so the screen reports a fixed route key through getKey.
 */
class ComponentTaskActivity : BaseEditActivity(), BlockKeyProvider {
    override fun getKey(): String {
        return "/gallery/preedit"
    }

    /**
     * Index of the current step of the stepped progress animation; it runs from 0 up to the
     * element count.
     */
    private var mStepIndex = 0
    private var mCompoundCategory = 100
    private var mCompoundRatio = Const.MODEL_RATIO
    private var mCompoundResource: String? = null
    private var mCompoundTemplateId = "0"
    private var mEffectView: View? = null
    protected var mElements: ArrayList<StaticElement>? = null
    /**
     * Only ever reset to zero on retry; nothing shown here reads it.
     */
    private var mBaseProgress = 0

    /** -------------------- mv flow -------------------  */
    private var mProgressPerPart = 0
    private var mProgressRemainder = 0
    /**
     * Last value written to the bar; updateProgress and animateProgress compare against it.
     */
    private var mProgress = 0
    private var mExitDialog: CommonDialog? = null
    private var mRetryDialog: CommonDialog? = null
    private var mAiGcExitDialog: Dialog? = null
    /**
     * Set by the exit dialog buttons just before dismissing, so the dismiss listener knows whether
     * the user gave up or stayed.
     */
    private var mIsClickGiveUp = false
    /**
     * True only when the retry dialog closes through its confirm button; every other dismissal of
     * that dialog exits the screen.
     */
    private var mIsRetry = false
    private var mIsEditComponentFinish = false
    private var mIsAiGcType = false
    /**
     * One half of the completion handshake: true once the bar has reached its final step.
     */
    private var mIsUpdateProgressUI = false
    private var mIsFromHome = false
    private var mProgressAnimator: ValueAnimator? = null
    private var mTemplateItem: TemplateItem? = null
    private var mSuccessObserver: Observer<String>? = null // 加载模板成功
    private var mFailedObserver: Observer<String>? = null
    private var mProgressObserver: Observer<String>? = null
    private var mStartDownloadObserver: Observer<String>? = null
    private var mIsTemplateExist = false
    /**
     * Guards onLoadSuccess so that one download attempt handles at most one success event;
     * startPreload clears it for each attempt.
     */
    private var mHasReceivedSuccess = false

    /**
     * 监听ai处理结束 观察者
     */
    private val mEndObserver = Observer { isReprocessSuc: Boolean ->
        handleProcessEnd(isReprocessSuc)
    }
    private val mBinding by lazy { ActivityComponentTaskBinding.inflate(layoutInflater) }
    /**
     * Advances the bar one element per 1100 ms, animating each step over the same 1100 ms. With 4
     * elements, perPart is 24 and the remainder is 3, giving 3, 27, 51, 75 and 99. When the
     * template had to be downloaded, these values are squeezed into the upper half instead, so 99
     * becomes 50 + 49.5, which truncates to 99.
     */
    private val mProgressRunnable = object : Runnable {
        override fun run() {
            val size = mElements?.size ?: 0
            if (mStepIndex <= size) {
                val progress = if (mIsTemplateExist) {
                    mProgressPerPart * mStepIndex + mProgressRemainder
                } else {
                    (50 + (mProgressPerPart * mStepIndex + mProgressRemainder) * 0.5).toInt()
                }
                animateProgress(progress, 1100L)
            }
            // The final step raises the UI flag and completes only if the job has already reported
            // onComplete; otherwise onComplete completes later. Returning here stops the repost
            // loop.
            if (mStepIndex == size) {
                mIsUpdateProgressUI = true
                if (mIsEditComponentFinish) {
                    onLoadComplete()
                }
                return
            }
            mStepIndex++
            mHandler!!.postDelayed(this, 1100L)
        }
    }
    /**
     * Receives ComponentAutoEffectJob callbacks. If the template was downloaded first, processing
     * progress fills the 50 to 100 half, for example 60 becomes 80; otherwise it fills the whole
     * bar.
     */
    private val mAutoEffectListener = object : ComponentAutoEffectJob.AutoEffectListener {
        override fun onProgress(progress: Int) {
            Logger.error("preload_dev", "process---$progress")
            if (mIsTemplateExist) {
                updateProgress(progress)
            } else {
                updateProgress(50 + (progress * 0.5F).toInt())
            }
        }

        override fun onError() {
            showErrorDialogOnUiThread(R.string.process_failed_tip)
        }

        override fun onAigcReady() {
            // When reattaching from home, the bar jumps to the job's stored progress, because this
            // instance did not see the earlier updates.
            if (mIsFromHome) {
                updateProgress(ComponentAutoEffectJob.progress)
            }
            showHomeButton()
        }

        override fun onFaceDetectFail() {
            showErrorDialogOnUiThread(R.string.face_detect_failed_tip)
        }

        // Only non-AIGC processing uses the timed step animation. The runnable is removed before
        // it is posted so that a repeated callback cannot start two loops.
        override fun onAigcType(isAigcType: Boolean) {
            mIsAiGcType = isAigcType
            if (!isAigcType) {
                mHandler?.removeCallbacks(mProgressRunnable)
                mHandler?.post(mProgressRunnable)
            }
        }

        override fun onAigcFail() {
            showErrorDialogOnUiThread(R.string.process_failed_tip)
        }

        // AIGC work completes at once and closes any open exit dialogs, because no step animation
        // gates it. Non-AIGC work waits here until the step animation has finished; the runnable
        // completes it otherwise.
        override fun onComplete() {
            Logger.error("preload_dev", "onComplete mIsAiGcType：${mIsAiGcType}")
            mIsEditComponentFinish = true
            if (mIsAiGcType) {
                mAiGcExitDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                mExitDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                onLoadComplete()
            } else {
                if (mIsUpdateProgressUI) {
                    onLoadComplete()
                }
            }
        }
    }

    /**
     * Stops listening for further failures before it shows the retry dialog, so repeated failure
     * events show the prompt once.
     */
    private fun onLoadFailed(it: String) {
        mFailedObserver?.let { LiveEventBus.get("failed_id", String::class.java).removeObserver(it) }
        ToastUtil.show(applicationContext, getString(R.string.load_failed_toast))
        showRetryDialog()
    }

    /**
     * Download progress arrives as a numeric string. It fills only the lower half when elements
     * will later be processed, so "80" becomes 40; otherwise "80" becomes 80. The observer removes
     * itself at 100.
     */
    private fun onProgressUpdate(it: String) {
        val progress = if (hasElements()) it.toInt() * 0.5f else it.toInt() * 1f
        updateProgress(progress.toInt())
        if (it.toInt() == 100) {
            mProgressObserver?.let {
                LiveEventBus.get("progress_id", String::class.java).removeObserver(
                    it
                )
            }
        }
    }

    private fun registerStartDownloadObserver() {
        mStartDownloadObserver = Observer { id -> onStartDownload(id) }
        LiveEventBus.get("template_start_download", String::class.java)
            .observeForever(mStartDownloadObserver!!)
    }

    /**
     * Tracks the download start once, then unregisters, so later start events for this attempt are
     * ignored.
     */
    private fun onStartDownload(it: String) {
        mTemplateItem?.let {
            EventTracker.logEventWithParam("template_start_download", "templates", "${it.groupName}_${it.resId}")
        }
        RecoAlgorithm.reportEvent("template_start_download", it.toInt())
        unregisterStartDownloadObserver()
    }

    /**
     * Stops the step loop and every message on the handler, then detaches all bus observers,
     * including the process-end observer. A retry calls this before startPreload so that observers
     * are not registered twice.
     */
    private fun releaseResources() {
        mHandler?.let {
            it.removeCallbacks(mProgressRunnable)
            it.removeCallbacksAndMessages(null)
        }
        unregisterStartDownloadObserver()
        mSuccessObserver?.let { LiveEventBus.get("success_id", String::class.java).removeObserver(it) }
        mFailedObserver?.let { LiveEventBus.get("failed_id", String::class.java).removeObserver(it) }
        mProgressObserver?.let { LiveEventBus.get("progress_id", String::class.java).removeObserver(it) }
        LiveEventBus.get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID").removeObserver(mEndObserver)
        Logger.error("preload_dev", "remove callback")
    }

    private fun onAnimationUpdate(it: ValueAnimator) {
        updateProgress(it.animatedValue as Int)
    }

    private fun onHomeClicked(v: View) {
        EventTracker.logEvent("template_preprocess_home_click")
        goToHome()
    }

    private fun onExitDialogCancel(v: View) {
        mIsClickGiveUp = false
        mExitDialog?.dismiss()
    }

    private fun onExitDialogConfirm(v: View) {
        mIsClickGiveUp = true
        mExitDialog?.dismiss()
        mProgressAnimator?.cancel()
        giveUpAndExit()
    }

    /**
     * Runs on every dismissal of the exit dialog. If the user chose to stay and both completion
     * flags are already set, this performs the jump that onLoadComplete or handleProcessEnd held
     * back while the dialog was open.
     */
    private fun onExitDialogDismiss(dialog: DialogInterface?) {
        Log.e("preload_dev", "mIsClickGiveUp:${mIsClickGiveUp} mProgress:${mProgress} mIsEditComponentFinish:${mIsEditComponentFinish} mIsUpdateProgressUI:${mIsUpdateProgressUI}")
        if (!mIsClickGiveUp && mIsEditComponentFinish && mIsUpdateProgressUI) {
            jumpToEdit()
        }
    }

    /**
     * The retain dialog is built once and reused. Choice 0 cancels AIGC work and leaves the
     * screen; any other choice goes home and leaves the job running. Both are ignored once the
     * component has finished.
     */
    fun showAiGcExitDialog() {
        if (mAiGcExitDialog == null) {
            mAiGcExitDialog = TaskStateAlterDialog(this, DialogType.Retain) { which: Int ->
                if (!mIsEditComponentFinish) {
                    if (which == 0) {
                        ComponentAutoEffectJob.cancelAigcActions()
                        EventTracker.logEventWithParam("template_preprocess_popup_click", "cause", "give_up")
                        giveUpAndExit()
                    } else {
                        EventTracker.logEventWithParam("template_preprocess_popup_click", "cause", "wait_in_background")
                        goToHome()
                    }
                }
            }
        }
        mAiGcExitDialog?.show()
        EventTracker.logEvent("template_preprocess_popup_show")
    }

    /**
     * Can be called from job callbacks. runOnUiThread builds the dialog on the main thread, and
     * the check before it skips this work on a destroyed activity. The dialog cannot be cancelled,
     * so its only exit is the confirm button, which leads to backToDetail.
     */
    private fun showErrorDialogOnUiThread(resId: Int) {
        if (isActivityDestroyed()) return
        runOnUiThread {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.dialog_detect_failed, null, false)
            val dialog =
                DetectFailedCommonDialog(this, DensityUtils.dpToPx(this, 280f), 0)
            dialog.setCancelable(false)
            dialog.setContentView(view)
            view.findViewById<TextView>(R.id.tv_detect_failed_confirm).apply {
                setText(R.string.detect_failed_confirm)
                setOnClickListener {
                    dialog.dismiss()
                    backToDetail()
                }
            }
            dialog.findViewById<View>(R.id.tv_detect_failed_message)?.let {
                if (it is TextView) {
                    it.text = resources.getString(resId)
                }
            }
            dialog.show()
        }
    }

    /**
     * Built lazily and reused. mIsRetry is cleared on each show, so a dismissal without confirming
     * calls giveUpAndExit.
     */
    fun showRetryDialog() {
        if (mRetryDialog == null) {
            mRetryDialog = CommonDialog(this).apply {
                val inflater = LayoutInflater.from(this@ComponentTaskActivity)
                val view = inflater.inflate(R.layout.dialog_common, null, false)
                setContentView(view)
                findViewById<TextView>(R.id.tv_dialog_title)
                    ?.let {
                        it.text = getString(R.string.retry_dialog_title)
                    }
                findViewById<TextView>(R.id.tv_dialog_message)
                    ?.let {
                        it.text = getString(R.string.retry_dialog_message)
                    }
                val tvConfirm = findViewById<TextView>(R.id.tv_dialog_confirm)
                tvConfirm.text = getString(R.string.retry_dialog_confirm)
                val tvCancel = findViewById<TextView>(R.id.tv_dialog_cancel)
                tvCancel.setOnClickListener { v -> onRetryDialogCancel(v) }
                tvConfirm.setOnClickListener { v -> onRetryDialogConfirm(v) }
                setOnDismissListener { dialog -> onRetryDialogDismiss(dialog) }
            }
        }
        mIsRetry = false
        mRetryDialog?.show()
    }

    private fun onRetryDialogCancel(v: View) {
        mRetryDialog?.dismiss()
    }

    /**
     * While offline, the dialog stays open and only a toast is shown. Otherwise it clears
     * observers and the bar, then starts the download again; mIsRetry is set first so that the
     * dismissal does not exit.
     */
    private fun onRetryDialogConfirm(v: View) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.network_unavailable))
            return
        }
        mIsRetry = true
        mRetryDialog?.dismiss()
        releaseResources()
        mBaseProgress = 0
        updateProgress(0)
        startPreload()
    }

    private fun onRetryDialogDismiss(dialog: DialogInterface) {
        if (!mIsRetry) {
            giveUpAndExit()
        }
    }

    private fun unregisterStartDownloadObserver() {
        mStartDownloadObserver?.let {
            LiveEventBus.get("template_start_download", String::class.java).removeObserver(it)
        }
    }

    /**
     * Skips writes that do not change the value, which keeps the bar view from being set
     * repeatedly during animation frames.
     */
    private fun updateProgress(progress: Int) {
        if (mProgress == progress) return
        mProgress = progress
        mBinding.ivProgress.setProgress(progress)
    }

    private fun registerObservers() {
        registerLoadingStateObserver()
        registerStartDownloadObserver()
    }

    /**
     * Runs after the resource manager's asynchronous check. A present template with elements goes
     * straight to processing. A present template with no elements animates to 100 over one second,
     * then jumps after the same delay unless the exit dialog is showing. A missing template starts
     * a download, or shows the retry dialog when offline.
     */
    private fun checkTemplateExists() {
        ResourceStateManager.getInstance().checkResource(
            mTemplateItem!!,
            applicationContext
        ) {
            mIsTemplateExist = mTemplateItem?.isTemplateExist() == true
            if (mIsTemplateExist) {
                if (hasElements()) {
                    initMvData()
                } else {
                    animateProgress(100, 1000L)
                    lifecycleScope.launch {
                        delay(1000)
                        updateProgress(100)
                        mIsUpdateProgressUI = true
                        mIsEditComponentFinish = true
                        if (mExitDialog != null) {
                            if (mExitDialog?.isShowing == false) {
                                jumpToEdit()
                            }
                        } else {
                            jumpToEdit()
                        }
                    }
                }
            } else {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showRetryDialog()
                } else {
                    startPreload()
                }
            }
        }
    }

    /**
     * The shared end point of both completion paths. It stops all work and fills the bar before
     * deciding whether to navigate.
     */
    private fun onLoadComplete() {
        releaseResources()
        mProgressAnimator?.cancel()
        updateProgress(100)
        // 非AIGC流程下，退出弹窗显示中时不跳转
        if (!mIsAiGcType && mExitDialog?.isShowing == true) {
            return
        }
        jumpToEdit()
    }

    /**
     * Detaches the job's view before resetting it. taskDone is true on give-up or error paths and
     * false when handing off to editing.
     */
    private fun stopAutoEffect(taskDone: Boolean) {
        ComponentAutoEffectJob.detachStaticEditView()
        ComponentAutoEffectJob.reset(taskDone)
    }

    /**
     * Clears the success guard and registers observers before the download starts, so that no
     * early event is missed.
     */
    private fun startPreload() {
        mHasReceivedSuccess = false
        registerObservers()
        if (mTemplateItem != null) {
            ResourceStateManager.getInstance().download(mTemplateItem!!, this)
        }
    }

    /**
     * Inflates the effect container from its ViewStub and resets the step state before touching
     * the job.
     */
    protected fun initMvData() {
        Logger.error("preload_dev", "initMvData")
        findViewById<View>(R.id.stub_effect_container).let {
            (it as ViewStub).inflate()
        }
        mStepIndex = 0
        mIsUpdateProgressUI = false
        val mgr = ComponentAutoEffectJob
        val taskInfo = mgr.getTaskInfo() ?: TaskInfo(mTemplateItem, mElements)
        mEffectView = findViewById(R.id.effect_container)
        mEffectView?.let {
            // From home, the job already has a task. Its container is swapped in and hidden. A
            // saved task resumes its progress, and a pending task counts as finished, so the
            // screen completes immediately. Otherwise this instance hands the job its task info
            // and binds the container to start it.
            if (mIsFromHome) {
                showHomeButton()
                mgr.setListener(mAutoEffectListener)
                mgr.updateContainer(it)
                it.visibility = View.INVISIBLE
                if (mgr.hasSavedTask) {
                    updateProgress(mgr.progress)
                } else {
                    if (mgr.hasPendingTask) {
                        updateProgress(100)
                        mIsEditComponentFinish = true
                        onLoadComplete()
                    }
                }
            } else {
                mgr.setTaskInfo(taskInfo)
                mgr.setListener(mAutoEffectListener)
                mgr.bindContainer(it)
            }
        }
    }

    /**
     * Animates only upward. A lower or equal target, or a zero duration, is written directly, so
     * the bar can drop at once, for example to 0 on retry. Each start cancels the previous
     * animator, so only one runs at a time.
     */
    fun animateProgress(targetProgress: Int, durationMillis: Long) {
        // Only animate if the target progress is higher than the current one.
        if (targetProgress > mProgress && durationMillis != 0L) {
            // Cancel any previous animation before starting a new one
            mProgressAnimator?.cancel()
            mProgressAnimator = ValueAnimator.ofInt(mProgress, targetProgress).apply {
                duration = durationMillis
                addUpdateListener { animation -> onAnimationUpdate(animation) }
                start()
            }
        } else {
            // If no animation is needed, just set the final progress instantly.
            updateProgress(targetProgress)
        }
    }

    fun showHomeButton() {
        mBinding.homeButton.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener { v -> onHomeClicked(v) }
        }
    }

    /**
     * Built once and reused. mIsClickGiveUp is reset on each show, so the dismiss listener treats
     * a back tap or outside tap as staying.
     */
    fun showExitDialog() {
        if (mExitDialog == null) {
            mExitDialog = CommonDialog(this).apply {
                val inflater = LayoutInflater.from(this@ComponentTaskActivity)
                val view = inflater.inflate(R.layout.dialog_common, null, false)
                setContentView(view)
                findViewById<TextView>(R.id.tv_dialog_title)?.let {
                    it.text = getString(R.string.exit_dialog_title)
                }
                val tvConfirm = findViewById<TextView>(R.id.tv_dialog_confirm)
                tvConfirm.text = getString(R.string.exit_dialog_confirm)
                val tvCancel = findViewById<TextView>(R.id.tv_dialog_cancel)
                tvCancel.setOnClickListener { v -> onExitDialogCancel(v) }
                tvConfirm.setOnClickListener { v -> onExitDialogConfirm(v) }
                setOnDismissListener { dialog -> onExitDialogDismiss(dialog) }
            }
        }
        mIsClickGiveUp = false
        mExitDialog?.show()
    }

    /**
     * Detaches the job's view but does not reset it, so AIGC work can continue while the home
     * screen is shown with CLEAR_TOP.
     */
    fun goToHome() {
        ComponentAutoEffectJob.detachStaticEditView()
        ArouterHolder.getInstance().build("/home/main")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .let {
                RouteNavigator.navigate(it, this, true)
            }
    }

    /**
     * Unlike goToHome, this resets the job as done before finishing.
     */
    private fun giveUpAndExit() {
        mProgressAnimator?.cancel()
        releaseResources()
        stopAutoEffect(true)
        finish()
    }

    /**
     * Task info is read before the job is detached and reset. It opens the editor with that info
     * (the caller has no task info to open it with); opened for a result, it also returns RESULT_OK.
     */
    fun jumpToEdit() {
        val taskInfo = ComponentAutoEffectJob.getTaskInfo()
        stopAutoEffect(false)
        Logger.error("preload_dev", "jumpToEdit isFromHome:$mIsFromHome")
        ComponentRouter.instance.startEdit(this, taskInfo)
        if (!mIsFromHome) {
            setResult(RESULT_OK)
        }
        finish()
    }

    /**
     * Returns RESULT_OK with the backToDetail extra set to true, which lets the caller tell an
     * error exit from a successful hand-off that carries no extras.
     */
    private fun backToDetail() {
        mProgressAnimator?.cancel()
        releaseResources()
        stopAutoEffect(true)
        val intent = Intent()
        intent.putExtra("backToDetail", true)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Finishes early when there is no template item or no compound resource, before any view or
     * job work is done.
     */
    private fun parseIntentExtras() {
        mTemplateItem = intent.getParcelableExtra("key_mv_entry_info")
        if (mTemplateItem == null) {
            finish()
            return
        }
        mCompoundRatio = intent.getFloatExtra("compound_ratio", Const.MODEL_RATIO)
        mCompoundCategory = intent.getIntExtra("compound_category", 100)
        mCompoundResource = intent.getStringExtra("compound_resource")
        mCompoundTemplateId = intent.getStringExtra("compound_template_id") ?: "0"
        // The gallery's pick hands the picked file as the compound resource: it is the element's source
        // and its shown file, as a replace sets them.
        mElements = intent.getParcelableArrayListExtra("compound_elements_list")
            ?: mCompoundResource?.let { arrayListOf(StaticElement().apply { localImageTargetPath = it; localImageEffectPath = it }) }
        if (mCompoundResource.isNullOrEmpty()) {
            finish()
            return
        }
        val fromWhere = intent.getStringExtra("arg_to_pre_edit")
        if (!fromWhere.isNullOrEmpty()) {
            // Only this exact origin value marks the home flow. That flow assumes AIGC until
            // onAigcType reports otherwise.
            mIsFromHome = fromWhere == "arg_from_home_or_detail_to_pre_edit_mv"
            if (mIsFromHome) {
                mIsAiGcType = true//默认是，后面有回调更新
            }
        }

        // The bar is split over 99 rather than 100, so the last point is left for onLoadComplete's
        // updateProgress(100). For example, 3 elements give 33 per part with a remainder of 0.
        if (mElements != null && mElements!!.size > 0) {
            mProgressPerPart = 99 / mElements!!.size
            mProgressRemainder = 99 % mElements!!.size
            Log.e("preload_dev", "mProgressParts:${mProgressPerPart} mProgressRemainder:${mProgressRemainder}")
        }
        if (mTemplateItem != null) {
            // Exact float matches pick the preview view for the ratio; any other ratio falls back
            // to the 1:1 view.
            val icon = when (mCompoundRatio) {
                0.75F -> findViewById<ImageView>(R.id.image_3_4)
                1.7777778F -> findViewById<ImageView>(R.id.image_16_9)
                else -> findViewById<ImageView>(R.id.image_1_1)
            }
            Glide.with(this)
                .load(VibeBitmapServerUtil.toServerUrl(mTemplateItem!!.iconUrl))
                .placeholder(R.drawable.template_placeholder).error(R.drawable.template_placeholder)
                .into(icon)
            // Starts the whole preload flow once the preview image request is issued.
            checkTemplateExists()
        }
    }

    /**
     * A false result is ignored. On success with elements, the download observers are cleared and
     * processing begins. Without elements, there is nothing to process, so both flags are set and
     * the screen jumps, unless the exit dialog is showing, in which case its dismissal jumps.
     */
    private fun handleProcessEnd(isReprocessSuc: Boolean) {
        if (isReprocessSuc) {
            Logger.error("preload_dev", "*****mEndObserver*******")
            if (hasElements()) {
                releaseResources()
                initMvData()
            } else {
                mIsEditComponentFinish = true
                mIsUpdateProgressUI = true
                if (mExitDialog?.isShowing == true) {
                    return
                }
                jumpToEdit()
            }
        }
    }

    private fun hasElements(): Boolean {
        return mElements?.isNotEmpty() == true
    }

    private fun onExitClick(v: View) {
        showExitDialog()
    }

    /**
     * The success and failure observers are created once and kept, so releaseResources can remove
     * the same instances. The progress observer is recreated on each call.
     */
    private fun registerLoadingStateObserver() {
        if (mSuccessObserver == null) {
            mSuccessObserver = Observer { id -> onLoadSuccess(id) }
            mFailedObserver = Observer { id -> onLoadFailed(id) }
        }
        mProgressObserver = Observer { id -> onProgressUpdate(id) }
        Logger.debug("ComponentTaskActivity", "register Load success observer")
        LiveEventBus.get("success_id", String::class.java)
            .observeForever(mSuccessObserver!!)
        LiveEventBus.get("failed_id", String::class.java)
            .observeForever(mFailedObserver!!)
        LiveEventBus.get("progress_id", String::class.java)
            .observeForever(mProgressObserver!!)
        Logger.stopTimer("registerLoadingStateObserver")
    }

    /**
     * Success events are broadcast for any template, so only an id equal to this template's resId
     * string is handled, and only once per attempt.
     */
    private fun onLoadSuccess(it: String) {
        //保证每个页面只收到一次
        val templateId = mTemplateItem?.resId?.toString() ?: "null"
        Logger.debug(
            "ComponentTaskActivity", "receiver Load success observer $it --- " +
                    "templateId : $templateId -- hasReceived : $mHasReceivedSuccess"
        )

        if (templateId == it && !mHasReceivedSuccess) {
            mHasReceivedSuccess = true
            mSuccessObserver?.let {
                LiveEventBus.get("success_id", String::class.java).removeObserver(
                    it
                )
            }
            // Starts listening for the post-download processing result before notifying
            // FontHelper, so an end event triggered by that notification can be received.
            LiveEventBus
                .get<Boolean>("PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID")
                .observeForever(mEndObserver)

            FontHelper.postSuccessAfterResDownload(mTemplateItem?.extraObject?.resDep, "")
        }
    }

    /**
     * Non-AIGC work always offers the exit dialog. AIGC work offers the retain dialog, with its
     * wait-in-background choice, only once the home button has appeared.
     */
    override fun onBackPressed() {
        if (!mIsAiGcType) {
            showExitDialog()
        } else {
            if (mBinding.homeButton.visibility == View.VISIBLE) {
                // 已经显示回home按钮
                showAiGcExitDialog()
            } else {
                showExitDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        val screenWidth = DensityUtils.getScreenWidth(applicationContext)
        // On wide screens the background is decoded at half the width. For a width of 1080, the
        // override is 540 by 540 / 0.5622189, which truncates to 960.
        if (screenWidth >= 720) {
            val w = 1f * screenWidth / 2
            Glide.with(this)
                .load(R.drawable.preload_background)
                .override(w.toInt(), (w / 0.5622189F).toInt())
                .centerCrop()
                .into(mBinding.ivBackground)
        } else {
            Glide.with(this)
                .load(R.drawable.preload_background)
                .centerCrop()
                .into(mBinding.ivBackground)
        }

        // On notched devices, the top spacer takes the notch height so that controls sit below the
        // notch.
        if (NotchUtils.hasNotchInScreen(this)) {
            mBinding.topSpace.getLayoutParams().height =
                DensityUtils.getDimen(this, R.dimen.notch_top_height)
        }
        mBinding.ivClose.setOnClickListener { v -> onExitClick(v) }

        parseIntentExtras()
    }

    override fun onDestroy() {
        mProgressAnimator?.cancel()
        releaseResources()
        ComponentAutoEffectJob.resetState(true)
        super.onDestroy()
    }


    /**
     * Saves AIGC task info when the screen pauses, so the work can be resumed from home later.
     */
    override fun onPause() {
        super.onPause()
        if (mIsAiGcType) {
            ComponentAutoEffectJob.persistTaskInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        mTemplateItem?.let {
            EventTracker.logEventWithParam("template_preprocess_show", "templates", "${it.groupName}_${it.resId}")
        }
    }

    companion object {
    }
}
