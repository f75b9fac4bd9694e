/*
 * Shows one face fusion result and lets the user save it, generate it again, or remove its
 * watermark. A result whose sourcePath ends in .mp4 plays through a FaceTask on a surface view;
 * any other result is shown as an image fitted to the container, with a press-and-hold button that
 * shows the input photo instead. For users who are not VIP, saving goes through showExportAd,
 * regenerating goes through the free quota and a reward ad, and removing the watermark goes
 * through a reward ad. Saving ends in openSaveProgress for video or in exportAsImage, saveImage,
 * handleExportedPath and toSaveActivity for images. Both save paths call resetAdStates and store
 * this activity in Const.previewFusionActivity before opening the save progress route. onCreate
 * must run initData before initViews, because initViews reads viewModel.templateItem to choose
 * which buttons to show.
 */
package com.lanbetec.facefusion

import ads.AdCallback
import ads.AdManager
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.Environment2
import com.cydelor.base.WatermarkManager
import com.cydelor.base.R as BaseR
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.bean.isAiVideo
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.BaseAdDialog
import com.cydelor.base.dialog.ContentDialog
import com.cydelor.base.dialog.ContentDialog2
import com.cydelor.base.dialog.ImageTextDialog
import com.cydelor.base.dialog.ThreeButtonDialog
import com.cydelor.base.engine.createWatermarkParam
import com.cydelor.base.manager.PaidUserManager
import com.cydelor.base.manager.SubscribeManager
import com.cydelor.base.other.PerfTracker
import com.cydelor.base.util.MediaSaver
import com.cydelor.base.utils.ViewUtils
import com.cydelor.base.view.DetailReport
import com.cydelor.base.view.LoadingDialog
import com.cydelor.base.view.aiface.AiFaceHelper
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.aiphoto.DailyHugQuota
import com.cydelor.plutussdk.scene.AdScene
import com.google.android.exoplayer2.video.VideoSize
import com.lanbetec.R
import databinding.ActivityPreviewFusionBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.player.FaceTask
import app.player.PlayerCallback
import app.billing.BlockKeyProvider
import toast.ToastUtil
import app.tracking2.EventTracker

/**
 * Preview page of a face fusion result.
 */
class PreviewFusionActivity : BaseEditActivity(), BlockKeyProvider {
    val TAG = "PreviewFusionActivity"

    /**
     * Free regeneration quota: tryGenerateAgain reads remainingCount() to choose between the redo
     * reward ad and the subscribe dialog. startFaceCombineTask calls recordUsage() each time it
     * runs, including for VIP users.
     */
    private val freeTimes = DailyHugQuota()

    /**
     * The binding is inflated on first access, which in onCreate is setContentView(binding.root);
     * the lazy delays inflation until the activity's layoutInflater is in use.
     */
    private val bindingLazy = lazy { ActivityPreviewFusionBinding.inflate(layoutInflater) }
    val binding by bindingLazy
    /**
     * Lets showPreviewImage set the watermark image once. onVideoSizeChanged can call
     * showPreviewImage many times, and once this flag is false those later calls change nothing.
     */
    private var firstLoad = true
    /**
     * First entry of the intent_photo_path list, set in initData and loaded into ivOrigin by
     * setupPreviewImage for the compare view; it stays empty when the list extra is missing.
     */
    private var originPath = ""

    /**
     * Read and logged on first use. It is null when the extra is absent, and the event params then
     * use an empty string.
     */
    private val taskIdLazy = lazy {
        val id = intent.getStringExtra("intent_aigc_task_id")
        Logger.debug(TAG, "taskId: $id")
        id
    }
    private val taskId by taskIdLazy

    /**
     * Trace key from the intent. initData ends the PerfTracker trace with it when it is non-empty
     * and then sets it to null, so that trace is not ended again.
     */
    private var aigcTraceKey: String? = null

    /**
     * Holds the DetailReport that initData binds to ivReport.
     */
    private var detailReport: DetailReport? = null
    /**
     * Assigned in initData from ViewModelProvider. It is null before that, which is why every use
     * goes through a safe call.
     */
    private var viewModel: FaceFusionViewModel? = null
    /**
     * Created on the first showLoadingDialog call and reused after that; the watermark reward flow
     * and the redo reward flow share it.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * The 5 s timeout coroutine for loading ad slot "7". The load listener cancels it and sets it
     * to null when a result arrives first.
     */
    private var rewardJob: Job? = null
    /**
     * Set by the 5 s timeout and cleared when a new load starts. While true, the load listener
     * returns early, so an ad that finishes loading late is not shown.
     */
    var rewardReady = false
    /**
     * Counterparts of rewardJob and rewardReady for slot "135" in showRedoRewardAd: set to true at
     * the 5 s timeout, after which a late load result is ignored.
     */
    private var redoRewardJob: Job? = null
    private var redoRewardReady = false
    /**
     * Set to true by onReward of the redo callback and set back to false on onAdShown and
     * onAdClosed. onAdClosed starts a new task only when it is true, so closing the ad without a
     * reward does not regenerate.
     */
    private var rewardGranted = false

    /**
     * Starting callback for slot "7". showRewardAd replaces it with an object that does the same
     * thing before each show. resetAdStates sets it to null for users who are not VIP.
     */
    private var rewardCallback: AdCallback? = object : AdCallback {
        override fun onAdShowFailed() {

        }

        override fun onAdClosed() {
        }

        override fun onAdShown() {
            Logger.debug(TAG, "onAdDisplayed")
        }

        override fun onReward() {
            hideWatermarkViews()
        }
    }

    /**
     * Built once in showRewardAd while it is null. resetAdStates clears it, so the next
     * showRewardAd builds a new one.
     */
    private var rewardSceneListener: AdScene.LoadResultListener? = null

    /**
     * Built anew on each showRedoRewardAd call and cleared by resetAdStates.
     */
    private var redoRewardCallback: AdCallback? = null

    /**
     * Built in showRedoRewardAd while it is null, cleared by resetAdStates, and rebuilt on the
     * next call.
     */
    private var redoSceneListener: AdScene.LoadResultListener? = null

    var resultIndex = -1

    /**
     * Decides the watermark views and image. An image result with the watermark disabled hides the
     * views and returns. Otherwise, on the first call only, a debug build uses a rendered card
     * reading "ID:<resId>" as the watermark, and other builds use R.drawable.watermark. The views
     * are made visible only when the watermark is enabled, so a video with the watermark disabled
     * gets the image set while its views keep their layout visibility.
     */
    private fun showPreviewImage() {
        // True when WatermarkManager reports the watermark enabled for this context.
        val inAppInterstitialEnable = WatermarkManager.getInstance().isWatermarkEnabled(this)
        // An image result with the stored watermark switched off shows no watermark. hideWatermarkViews
        // also sets Const.isRemoveWatermarkOnce.
        if (!isMp4Source() && !inAppInterstitialEnable) {
            hideWatermarkViews()
            return
        }
        if (Environment2.isDebug()) {
            if (firstLoad) {
                if (inAppInterstitialEnable) {
                    showWatermarkViews()
                }
                // Clears any image from the layout before the card bitmap is rendered, so a failed
                // render leaves the watermark empty rather than stale.
                binding.ivWatermark.setImageResource(0)
                // Renders a card with the template id as the watermark image.
                val cardView = LayoutInflater.from(this).inflate(
                    R.layout.layout_template_id_card, null, false
                )
                // With no viewModel or template the card text becomes "ID:null".
                cardView.findViewById<TextView>(R.id.tv_template_id).text = "ID:${viewModel?.templateItem?.resId}"
                val bitmap = BitmapUtils.viewToBitmap(cardView)
                if (bitmap != null) {
                    binding.ivWatermark.setImageBitmap(bitmap)
                }
                firstLoad = false
            }
        } else if (firstLoad) {
            if (inAppInterstitialEnable) {
                showWatermarkViews()
            }
            // decodeResource returns null when the drawable cannot be decoded as a bitmap;
            // ivWatermark then keeps whatever the layout gave it.
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.watermark)
            if (bitmap != null) {
                binding.ivWatermark.setImageBitmap(bitmap)
            }
            firstLoad = false
        }
    }

    /**
     * Test mp4 source file or not
     */
    private fun isMp4Source(): Boolean {
        // The suffix test ignores case, so "clip.MP4" counts as video; a null viewModel or
        // sourcePath gives false, and the page then takes the image path.
        return viewModel?.sourcePath?.endsWith(".mp4", true) == true
    }

    /**
     * Video frame size rounded down to multiples of 8 in onVideoSizeChanged, for example 1082x1922
     * becomes 1080x1920. It is sent to the save progress page as video_preview_resolution and is
     * null until the player reports a size.
     */
    private var videoSize: Point? = null

    /**
     * Replaced with a new callback by showExportAd before each show and set to null by
     * resetAdStates.
     */
    private var exportRetryCallback: AdCallback? = createExportRetryCallback()

    /**
     * A failed show and a closed ad both continue the export the same way, so the save goes ahead
     * whether or not the ad played; a reward only logs.
     */
    private fun createExportRetryCallback(): AdCallback = object : AdCallback {
        override fun onAdShowFailed() {
            Logger.debug(TAG, "onAdShowFailed.")
            if (isMp4Source()) {
                openSaveProgress()
            } else {
                exportAsImage()
            }
        }

        override fun onAdClosed() {
            Logger.debug(TAG, "onAdHidden.")
            if (isMp4Source()) {
                openSaveProgress()
            } else {
                exportAsImage()
            }
        }

        override fun onAdShown() {
            Logger.debug(TAG, "onAdShow.")
        }

        override fun onReward() {
            Logger.debug(TAG, "onRewardAdGetReward.")
        }
    }

    /**
     * Entrance of export.
     */
    private fun onClickExport() {
        if (!ClickUtils.canClick()) {
            return
        }
        viewModel?.apply {
            if (templateItem != null) {
                val item = templateItem!!
                // The event key is "<groupName>_<resId>"; for example a null groupName with resId
                // 42 gives "none_42".
                val category = item.groupName ?: "none"
                val id = item.resId
                val templates = category + "_" + id
                val params = HashMap<String, String>()
                params["templates"] = templates
                params["taskid"] = taskId ?: ""
                if (viewModel?.templateItem != null && viewModel?.templateItem!!.isAiTool()) {
                    // Category 1401 maps to "main", 1402 to "tools", and any other category to an
                    // empty string. The same mapping appears in toSaveActivity, onBackPressed, the
                    // retry button and onResume.
                    val homefrom: String = if (viewModel?.templateItem?.category == 1401) {
                        "main"
                    } else if (viewModel?.templateItem?.category == 1402) {
                        "tools"
                    } else {
                        ""
                    }
                    params["homefrom"] = homefrom
                    EventTracker.logEventWithParams(
                        "tools_result_save_click", params
                    )
                } else if ((viewModel?.templateItem?.category ?: 0).isAiVideo()) {
                    EventTracker.logEventWithParams("aivideo_result_save_click", params)
                } else {
                    EventTracker.logEventWithParams("result_save_click", params)
                }
            }
        }
        Logger.debug(TAG, "Export begin.")
        if (isMp4Source()) {
            if (AppPreferences.isVipOrDebug(false)) {
                openSaveProgress()
            } else {
                showExportAd()
            }
        } else {
            if (AppPreferences.isVipOrDebug(false)) {
                exportAsImage()
            } else {
                showExportAd()
            }
        }
    }

    /**
     * Again: free - equals to reward ad, vip - no limit.
     */
    private fun tryGenerateAgain() {
        if (!AppPreferences.isVipOrDebug(false)) {
            val remainTime = freeTimes.remainingCount()
            Logger.debug(
                TAG, "freeTimes remain: $remainTime"
            )
            if (remainTime > 0) {
                showRedoRewardAd()
            } else {
                showSubscribeDialog()
            }
        } else {
            startFaceCombineTask()
        }
    }

    /**
     * Export as image is finished.
     */
    private fun handleExportedPath(path: String?) {
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show(this, getString(R.string.str_save_failed))
            resetAdStates()
            finish()
        } else {
            toSaveActivity(path!!)
        }
    }

    /**
     * Show dialog if user has no subscribed.
     */
    private fun showSubscribeDialog() {
        val content = getString(R.string.str_hug_max_limited_des)
        val contentDialog = ContentDialog2(content, "120", this, "121")
        contentDialog.listener = (object : BaseAdDialog.AdDialogListener {
            override fun onConfirm() {
                ArouterHolder.getInstance().build("/other/subscribe")
                    .withString("open_from", "result_popup")
                    .navigate(this@PreviewFusionActivity)
            }

            override fun onCancel() {
            }

            override fun onExtraAction() {

            }

            override fun onDismiss() {
            }
        })
        EventTracker.logEvent("aivideo_limitedpop_show")
        contentDialog.show()

        val text = getString(R.string.edit_dialog_ok)
        contentDialog.setPositiveText(text)
        contentDialog.setImageResId(R.drawable.dialog_subscribe_image)

        val redoTimesTips = getString(R.string.str_hug_get_pro)
        contentDialog.setSubtitle(redoTimesTips)
    }

    /**
     * Unlike hideWatermarkViews, this leaves Const.isRemoveWatermarkOnce unchanged.
     */
    private fun showWatermarkViews() {
        binding.ivWatermark.visibility = View.VISIBLE
        binding.watermarkBackground.visibility = View.VISIBLE
        binding.ivRemoveWatermark.visibility = View.VISIBLE
    }

    /**
     * Starts a load with no listener for each listed slot that AdManager reports as enabled; it
     * runs at the end of onCreate.
     */
    private fun releaseAdSlots() {
        val idList = arrayOf(
            "31",
            "100",
            "108",
            "57",
            "107",
        )
        for (id in idList) {
            if (AdManager.isEnabled(id)) {
                AdManager.load(id, null)
            }
        }
    }

    /**
     * Counts one use of the quota, drops the ad state, and reopens the face combine task route.
     * The photo paths, template and trace key this page received are forwarded unchanged, so the
     * new task runs on the same input.
     */
    private fun startFaceCombineTask() {
        freeTimes.recordUsage()
        resetAdStates()
        ArouterHolder.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "AIVideo")
            .withStringArrayList("intent_photo_path", intent.getStringArrayListExtra("intent_photo_path"))
            .withParcelable("key_mv_entry_info", intent.getParcelableExtra<TemplateItem>("key_mv_entry_info"))
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
            .navigate(this, true)
    }

    /**
     * Fits the preview container to the decoded image ratio.
     */
    private fun setupPreviewImage(width: Int, height: Int) {
        Logger.debug(TAG, "To setUp image. container width=$width, height=$height .")
        // Without a source path nothing is sized or loaded.
        val path = viewModel?.sourcePath ?: return
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        val decodeWidth = options.outWidth
        val decodeHeight = options.outHeight
        // An unreadable file leaves outWidth and outHeight at -1. The method then returns with the
        // container unchanged and no images loaded.
        if (decodeWidth <= 0 || decodeHeight <= 0) {
            Logger.debug(
                TAG, "Decode image illegal. $decodeWidth or $decodeHeight"
            )
            return
        }

        val params = binding.mvShareVideoContainer.layoutParams as FrameLayout.LayoutParams
        // If the full width fits, width is kept and height follows the ratio. For a 1080x1920
        // container and a 1000x1000 image the fitted height is 1080, which is less than 1920, so
        // the result is 1080x1080. For a 1000x2000 image the fitted height would be 2160, so
        // height stays 1920 and width becomes 1920 / 2.0 = 960.
        if (height > width * 1.0f / decodeWidth * decodeHeight) {
            // 顶格
            params.width = width
            params.height = (width / (decodeWidth * 1.0f / decodeHeight)).toInt()
        } else {
            params.width = (height / (decodeHeight * 1.0f / decodeWidth)).toInt()
            params.height = height
        }
        Logger.debug(
            TAG, "setUp image done. width=${params.width}, height=${params.height} ."
        )
        binding.mvShareVideoContainer.layoutParams = params
        // Load images with layout params.
        Glide.with(this).asBitmap().load(originPath).into(binding.ivOrigin)
        Glide.with(this).asBitmap().load(path).into(binding.ivResult)
        return
    }

    /**
     * Returns without showing when the activity is destroyed; the dialog instance is created once
     * and reused.
     */
    private fun showLoadingDialog() {
        if (isActivityDestroyed()) return
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (isActivityDestroyed()) {
            if (isFinishing) return
        }
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Image path, not mp4 path.
     */
    fun saveImage(path: String): String? {
        // Returns the gallery path, or null when saveToGallery gives null. A
        // non-empty result is recorded with AiFaceHelper together with the template.
        var savedPath: String? = MediaSaver.getSaveDir()
        Logger.debug(TAG, "Export as image. scope $savedPath")
        val target = MediaSaver.saveToGallery(this, path, savedPath, MediaSaver.DEFAULT_ALBUM, "image/*")
        savedPath = target
        if (!savedPath.isNullOrEmpty()) {
            AiFaceHelper.addSavedPath(savedPath)
            AiFaceHelper.saveTemplateInfo(savedPath, viewModel?.templateItem)
        }
        return savedPath
    }

    /**
     * Saves sourcePath to the gallery on Dispatchers.IO and hands the result to handleExportedPath
     * on lifecycleScope, which is cancelled when the activity is destroyed. A null viewModel or
     * sourcePath yields null, which handleExportedPath treats as a failed save.
     */
    private fun exportAsImage() {
        val card2 = WatermarkManager.getInstance().isWatermarkEnabled(this)
        if (card2 && binding.ivRemoveWatermark.visibility != View.GONE) {
            lifecycleScope.launch {
                val path = withContext(Dispatchers.IO) {
                    viewModel?.sourcePath?.let { sp -> saveImage(sp) }
                }
                handleExportedPath(path)
            }
        } else {
            lifecycleScope.launch {
                val path = viewModel?.sourcePath?.let { sp -> withContext(Dispatchers.IO) { saveImage(sp) } }
                handleExportedPath(path)
            }
        }
    }

    /**
     * Video needs to save mp4 file and show progress.
     */
    private fun openSaveProgress() {
        resetAdStates()
        Const.previewFusionActivity = this
        val postcard = ArouterHolder.getInstance().build("/edit/combinesaveprogress")
        postcard.withString("key_mv_from", "preview_page")
        viewModel?.apply {
            if (templateItem != null) {
                postcard.withFloat("template_ratio", templateItem!!.calcVideoRatio)
                postcard.withString("template_id", templateItem!!.resId.toString())
                postcard.withString("template_group", templateItem!!.groupName)
                postcard.withParcelable("key_mv_entry_info", templateItem)
                postcard.withInt("template_category", templateItem!!.category)
                postcard.withParcelable("video_preview_resolution", videoSize)
            }
        }
        postcard.withString("fusion_resource_path", viewModel?.sourcePath)
        postcard.navigate(this, true)
    }

    /**
     * Hides all three watermark views and sets Const.isRemoveWatermarkOnce, which addWatermark
     * reads. It is called by the reward callbacks, the VIP remove button and showPreviewImage.
     */
    private fun hideWatermarkViews() {
        binding.ivWatermark.visibility = View.GONE
        binding.watermarkBackground.visibility = View.GONE
        binding.ivRemoveWatermark.visibility = View.GONE
        Const.isRemoveWatermarkOnce = true
    }

    /**
     * Draws a watermark drawable into image in place; a Canvas needs a mutable bitmap. The area
     * from createWatermarkParam is in 0..1 units and is scaled by the image size, so left 0.7 on a
     * 1000-px-wide image gives x = 700. The method returns without drawing when there is no area.
     */
    fun addWatermark(image: Bitmap) {
        val appContext = applicationContext
        val rect = Rect(0, 0, image.width, image.height)
        val watermarkArea = createWatermarkParam(appContext, rect)?.normalizeArea ?: return
        // When isAiWatermark is off the default drawable is used. With only the AI mark removed it
        // is also the default; with only the normal mark removed it is the AI-only drawable. With
        // both or neither removed it is the combined drawable.
        val watermarkRes = when {
            !AppPreferences.isAiWatermark -> BaseR.drawable.watermark_default
            Const.isRemoveAiWatermarkOnce && !Const.isRemoveWatermarkOnce -> BaseR.drawable.watermark_default
            !Const.isRemoveAiWatermarkOnce && Const.isRemoveWatermarkOnce -> BaseR.drawable.watermark_ai_only
            else -> BaseR.drawable.watermark_with_ai
        }
        val watermark = BitmapFactory.decodeResource(resources, watermarkRes)
        val canvas = Canvas(image)
        canvas.drawFilter = PaintFlagsDrawFilter(
            0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        Logger.debug(TAG, "addWatermark. area=$watermarkArea.  ")
        // The whole watermark bitmap is stretched into dst, so its aspect ratio follows the area
        // rather than the drawable.
        val src = Rect(0, 0, watermark.width, watermark.height)
        val dst = RectF(
            watermarkArea.left * image.width,
            watermarkArea.top * image.height,
            watermarkArea.right * image.width,
            watermarkArea.bottom * image.height
        )
        Logger.debug(
            TAG, "addWatermark. src=$src.  dst=$dst"
        )
        canvas.drawBitmap(watermark, src, dst, Paint(Paint.ANTI_ALIAS_FLAG))
    }

    /**
     * With a template, this logs the save-success events and opens the save progress route with
     * the saved path. Without a template it navigates only when the intent's key_mv_from is
     * "aigc_creation". In every other case it only resets the ad state and the page stays open.
     */
    private fun toSaveActivity(path: String) {
        val item = viewModel?.templateItem
        if (item != null) {
            viewModel?.templateItem?.let {
                val category = viewModel?.templateItem?.groupName ?: "none"
                val templateId = viewModel?.templateItem?.resId ?: 0
                val templates = category + "_" + templateId
                EventTracker.logEventWithParams(
                    "template_save_success", mutableMapOf(
                        "templates" to templates
                    )
                )
                if (viewModel?.templateItem!!.isAiTool()) {
                    var homefrom = ""
                    if (viewModel?.templateItem?.category == 1401) {
                        homefrom = "main"
                    } else if (viewModel?.templateItem?.category == 1402) {
                        homefrom = "tools"
                    }
                    EventTracker.logEventWithParams(
                        "tools_result_save_success", hashMapOf(
                            "templates" to templates, "homefrom" to homefrom
                        )
                    )
                } else {
                    EventTracker.logEventWithParams(
                        "result_save_success", mutableMapOf(
                            "templates" to templates
                        )
                    )
                }
            }
            resetAdStates()
            Const.previewFusionActivity = this
            ArouterHolder.getInstance().build("/edit/combinesaveprogress")
                .withString("key_mv_path", path)
                .withString(
                    "key_mv_from", if (viewModel?.projectId != null) {
                        viewModel?.projectId
                    } else {
                        "FaceFusion"
                    }
                )
                .withFloat("template_ratio", item.calcVideoRatio)
                .withString("template_id", item.resId.toString())
                .withString("template_group", item.groupName)
                .withInt("template_category", item.category)
                .withString("fusion_resource_path", viewModel?.sourcePath)
                .navigate(this@PreviewFusionActivity, false)
            return
        }
        resetAdStates()
        if ("aigc_creation" == intent?.getStringExtra("key_mv_from")) {
            ArouterHolder.getInstance().build("/edit/combinesaveprogress")
                .withString("key_mv_path", path).withString("key_mv_from", "aigc_creation")
                .navigate(this@PreviewFusionActivity, false)
        }
    }

    /**
     * For users who are not VIP, this drops every ad callback and listener field and destroys slot
     * "62", which onPause and onResume pause and resume. For VIP or debug it does nothing. The
     * show methods rebuild what they need, so a reset page can still show ads.
     */
    fun resetAdStates() {
        if (!AppPreferences.isVipOrDebug(false)) {
            exportRetryCallback = null
            rewardCallback = null
            rewardSceneListener = null
            redoRewardCallback = null
            redoSceneListener = null

            AdManager.destroy("62")
        }
    }

    /**
     * Posts close events to the finishAiCrop and finishAiExpand observers and resets both
     * watermark flags for this result. Ads are preloaded before the layout is set. initData then
     * fills the view model that initViews and the template event read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LiveEventBus.get("finishAiCrop", String::class.java)
            .post("close")
        LiveEventBus.get("finishAiExpand", String::class.java)
            .post("close")
        // Both flags start as "nothing removed", so addWatermark for this result begins from the
        // combined drawable unless isAiWatermark is off.
        Const.isRemoveAiWatermarkOnce = false
        Const.isRemoveWatermarkOnce = false
        preloadAds()
        setContentView(binding.root)
        AiFaceState.reset()
        initData()
        initViews()
        setupNoop()
        releaseAdSlots()
        viewModel?.apply {
            if (templateItem != null) {
                val item = templateItem!!
                val category = item.groupName ?: "none"
                val id = item.resId
                val templates = category.replace(" ", "_") + "_" + id
                EventTracker.logEventWithParams(
                    "template_edit_show", mapOf(
                        "templates" to templates,
                        "type" to Const.getCategoryName(viewModel!!.templateItem!!.category)
                    )
                )
            }
        }
        // Any finishResultPage event closes this page. The observer is tied to this activity's
        // lifecycle.
        LiveEventBus.get("finishResultPage", String::class.java).observe(this) {
            Logger.debug(TAG, "event_key:$it")
            finish()
        }
        // The AI watermark tips button is shown only when isAiWatermark is set.
        if (AppPreferences.isAiWatermark) {
            binding.ivAiWatermarkTips.visibility = View.VISIBLE
            return
        }
        binding.ivAiWatermarkTips.visibility = View.GONE
    }

    /**
     * The default fullscreen state of this page is the base class's hide state.
     */
    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * Custom_Ai_Video results get a three-button dialog: confirm regenerates through
     * tryGenerateAgain, cancel exits, and the extra action only logs. Other results get an
     * ImageTextDialog where confirm exits and cancel only logs. Each button logs its result value.
     */
    override fun onBackPressed() {
        if (!ClickUtils.canClick()) {
            return
        }
        if (viewModel?.templateItem?.groupName == "Custom_Ai_Video") {
            if (viewModel != null) {
                val dialog = ThreeButtonDialog(
                    "100", this, "108"
                )
                dialog.listener = (object : BaseAdDialog.AdDialogListener {
                    override fun onExtraAction() {
                        val params = HashMap<String, String>()
                        params["result"] = "cancel"
                        if (viewModel?.templateItem != null && viewModel?.templateItem!!.isAiTool()) {
                            EventTracker.logEventWithParams(
                                "tools_result_backpopup_click",
                                params
                            )
                        } else {
                            EventTracker.logEventWithParams(
                                "result_backpopup_click",
                                params
                            )
                        }

                    }

                    override fun onConfirm() {
                        val params = HashMap<String, String>()
                        params["position"] = "pop"
                        val homefrom: String = if (viewModel?.templateItem?.category == 1401) {
                            "main"
                        } else if (viewModel?.templateItem?.category == 1402) {
                            "tools"
                        } else {
                            ""
                        }
                        params["homefrom"] = homefrom
                        EventTracker.logEventWithParams(
                            "tools_retry_generate_click", params
                        )
                        val param = HashMap<String, String>()
                        param["result"] = "retry"

                        if (viewModel?.templateItem != null && viewModel?.templateItem!!.isAiTool()) {
                            EventTracker.logEventWithParams(
                                "tools_result_backpopup_click",
                                param
                            )
                        } else {
                            EventTracker.logEventWithParams(
                                "result_backpopup_click",
                                param
                            )
                        }
                        tryGenerateAgain()
                    }

                    override fun onCancel() {
                        val params = HashMap<String, String>()
                        params["result"] = "sure"
                        if (viewModel?.templateItem != null && viewModel?.templateItem!!.isAiTool()) {
                            EventTracker.logEventWithParams(
                                "tools_result_backpopup_click",
                                params
                            )
                        } else {
                            EventTracker.logEventWithParams(
                                "result_backpopup_click",
                                params
                            )
                        }
                        // resetAdStates runs before finish, so the ad references are dropped
                        // before the page closes.
                        lifecycleScope.launch {
                            resetAdStates()
                            finish()
                        }
                    }

                    override fun onDismiss() {
                    }
                })

                EventTracker.logEvent("result_backpopup_show")
                dialog.show()
                var confirmText = getString(R.string.str_exit)
                dialog.setConfirmText(confirmText)
                confirmText = getString(R.string.str_retry)
                dialog.setTitleText(confirmText)
            }
        } else {
            // With no viewModel, back does nothing: no dialog and no finish.
            val data = viewModel ?: return
            data.let {
                val dialog = ImageTextDialog(
                    it.statusText, it.styleName, "100", this, "108"
                )
                dialog.listener = (object : BaseAdDialog.AdDialogListener {
                    override fun onCancel() {
                        val params = HashMap<String, String>()
                        params["result"] = "cancel"
                        if (viewModel?.templateItem != null && viewModel?.templateItem!!.isAiTool()) {
                            EventTracker.logEventWithParams(
                                "tools_result_backpopup_click",
                                params
                            )
                        } else {
                            EventTracker.logEventWithParams(
                                "result_backpopup_click",
                                params
                            )
                        }
                    }

                    override fun onExtraAction() {
                    }

                    override fun onConfirm() {
                        val params = HashMap<String, String>()
                        params["result"] = "sure"
                        if (viewModel?.templateItem != null && viewModel?.templateItem!!.isAiTool()) {
                            EventTracker.logEventWithParams(
                                "tools_result_backpopup_click",
                                params
                            )
                        } else {
                            EventTracker.logEventWithParams(
                                "result_backpopup_click",
                                params
                            )
                        }
                        lifecycleScope.launch {
                            resetAdStates()
                            finish()
                        }
                    }

                    override fun onDismiss() {
                    }
                })
                if (viewModel?.templateItem?.isAiTool() == true) {
                    EventTracker.logEvent("tools_result_backpopup_show")
                } else {
                    EventTracker.logEvent("result_backpopup_show")
                }
                dialog.show()
                var subtext = getString(R.string.mv_str_cancel)
                dialog.setConfirmText(subtext)
                subtext = getString(R.string.edit_dialog_ok)

                dialog.setSubtext(subtext)
            }

        }

    }

    /**
     * Replaces the callback, builds the load listener once, and shows slot "7" at once if it is
     * ready. Otherwise, unless a load is already running, it shows the loading dialog, loads, and
     * starts a 5 s timeout. A load finishing at 3 s cancels the timeout and shows the ad. With no
     * result by 5 s a toast appears, and a result at 6 s is ignored because rewardReady is true.
     */
    fun showRewardAd() {
        rewardCallback = object : AdCallback {
            override fun onAdShowFailed() {
            }

            override fun onAdClosed() {
            }

            override fun onAdShown() {
                Logger.debug(TAG, "onAdDisplayed")
            }

            override fun onReward() {
                hideWatermarkViews()
            }
        }
        if (rewardSceneListener == null) {
            rewardSceneListener = object : AdScene.LoadResultListener {
                override fun onResult(scene: AdScene, isLoaded: Boolean) {
                    if (rewardReady) {
                        return
                    }
                    dismissLoadingDialog()
                    rewardJob?.cancel()
                    rewardJob = null
                    if (isLoaded) {
                        // A load reported as successful but not ready still gets the not-ready
                        // toast instead of a show.
                        if (AdManager.isReady("7")) {
                            // The ad is not shown over an activity that has already been
                            // destroyed.
                            if (!isActivityDestroyed()) {
                                AdManager.show("7", rewardCallback)
                            }
                        } else {
                            ToastUtil.show(applicationContext, getString(R.string.str_ad_not_ready))
                        }
                    } else {
                        ToastUtil.show(applicationContext, getString(R.string.str_ad_not_ready))
                    }
                }
            }
        }
        // Reward ready
        if (AdManager.isReady("7")) {
            AdManager.show("7", rewardCallback)
            return
        }
        // Reward not ready
        if (!AdManager.isLoading("7")) {
            showLoadingDialog()
            rewardReady = false
            AdManager.load("7", rewardSceneListener!!)
            rewardJob = lifecycleScope.launch {
                delay(5_000)
                rewardReady = true
                dismissLoadingDialog()
                Logger.debug(TAG, "load RewardAd: delay 5s")
                if (isActive) {
                    ToastUtil.show(applicationContext, R.string.str_ad_load_timeout)
                }
            }
        }
    }

    /**
     * Shows a reward ad before generating again.
     */
    private fun showRedoRewardAd() {
        redoRewardCallback = object : AdCallback {
            override fun onAdShowFailed() {
            }

            override fun onAdClosed() {
                if (rewardGranted) {
                    startFaceCombineTask()
                }
                rewardGranted = false
            }

            override fun onAdShown() {
                Logger.debug(TAG, "onAdDisplayed")
                rewardGranted = false
            }

            override fun onReward() {
                Logger.debug(TAG, "onRewardAdGetReward.")
                rewardGranted = true
            }
        }
        if (redoSceneListener == null) {
            redoSceneListener = object : AdScene.LoadResultListener {
                override fun onResult(scene: AdScene, isLoaded: Boolean) {
                    if (redoRewardReady) {
                        return
                    }
                    dismissLoadingDialog()
                    redoRewardJob?.cancel()
                    redoRewardJob = null
                    if (isLoaded) {
                        if (AdManager.isReady("135")) {
                            if (!isActivityDestroyed()) {
                                AdManager.show("135", redoRewardCallback)
                            }
                        } else {
                            ToastUtil.show(applicationContext, getString(R.string.str_ad_not_ready))
                        }
                    } else {
                        ToastUtil.show(applicationContext, getString(R.string.str_ad_not_ready))
                    }
                }
            }
        }
        // Reward ready
        if (AdManager.isReady("135")) {
            AdManager.show("135", redoRewardCallback)
            return
        }
        // Reward not ready
        if (!AdManager.isLoading("135")) {
            showLoadingDialog()
            redoRewardReady = false
            AdManager.load("135", redoSceneListener!!)
            redoRewardJob = lifecycleScope.launch {
                delay(5_000)
                redoRewardReady = true
                dismissLoadingDialog()
                Logger.debug(TAG, "load RewardAd: delay 5s")
                if (isActive) {
                    ToastUtil.show(applicationContext, R.string.str_ad_load_timeout)
                }
            }
        }
    }

    /**
     * Used for export, with progress.
     */
    private fun showExportAd() {
        // Ad ready
        if (AdManager.isEnabled("15") && (AdManager.isReady("15") || AdManager.isReady("134"))) {
            // A new callback is needed because resetAdStates may have set the field to null.
            exportRetryCallback = createExportRetryCallback()
            AdManager.show("15", exportRetryCallback)
            return
        }
        // Load the ad if it is not loading.
        if (!AdManager.isLoading("15")) {
            AdManager.load("15", null)
        }
        if (isMp4Source()) {
            openSaveProgress()
        } else {
            exportAsImage()
        }
    }

    /**
     * Preloads ads for non-VIP users.
     */
    private fun preloadAds() {
        if (!AppPreferences.isVipOrDebug(false)) {
            // Reward
            if (!AdManager.isLoading("7")) {
                AdManager.load("7", null)
            }
            if (AdManager.isEnabled("26") && !AdManager.isLoading("26")) {

                AdManager.load("26", null)
            }
            if (AdManager.isEnabled("104") && !AdManager.isLoading(
                    "104"
                )
            ) {
                AdManager.load("104", null)
            }
        }
    }

    private fun setupNoop() {}

    /**
     * Creates a FaceTask in the view model that plays as soon as it is ready and does not repeat.
     * Each video size report sets the aspect ratio, for example 1080x1920 gives 0.5625, and runs
     * showPreviewImage. With a null viewModel no player and no surface callback are set up.
     */
    private fun setupPlayer() {
        viewModel?.apply {
            faceTask = FaceTask(applicationContext)
            faceTask?.setPlayWhenReady(true)
            faceTask?.setRepeating(false)

            faceTask?.setPlayerListener(object : PlayerCallback {
                override fun onPrepared() {}

                override fun onVideoSizeChanged(size: VideoSize) {
                    val width = size.width
                    val height = size.height
                    // Integer division by 8 followed by multiplication by 8 rounds each side down
                    // to a multiple of 8.
                    videoSize = Point(width / 8 * 8, height / 8 * 8)
                    binding.aspectLayout.setAspectRatio(width * 1.0f / height)
                    showPreviewImage()
                }
            }
            )
        }

        binding.surfaceView.holder?.addCallback(SurfaceCallback(viewModel ?: return, this))
    }

    private fun playerReadyNoop() {}

    /**
     * Sets the status bar height, wires the back button, and picks the button set. Custom_Ai_Video
     * shows retry and a custom save button; other results show btnSave. It also wires the
     * watermark, playback, save and retry listeners.
     */
    private fun initViews() {
        setFinishAnim(false)
        val statusBarHeight = statusBarHeightNotch
        // If STATUS_HEIGHT_DEFAULT is null, the left side is null and never equals the Int, so the
        // height is always set in that case.
        if (Const.STATUS_HEIGHT_DEFAULT?.toInt() != statusBarHeight) {
            binding.statusBar.layoutParams.height =
                statusBarHeightNotch
        }

        ViewUtils.setClickEffect(binding.ivBack, 1f)
        binding.ivBack.setOnClickListener {
            onBackPressed()
        }
        if (viewModel?.templateItem?.groupName == "Custom_Ai_Video") {
            binding.btnRetry.visibility = View.VISIBLE
            binding.btnSaveCustom.visibility = View.VISIBLE
            // INVISIBLE keeps btnSave's layout space, so the other views stay where they are.
            binding.btnSave.visibility = View.INVISIBLE
        } else {
            binding.btnRetry.visibility = View.GONE
            binding.btnSaveCustom.visibility = View.GONE
            binding.btnSave.visibility = View.VISIBLE
        }

        binding.ivAiWatermarkTips.setOnClickListener {
            if (!ClickUtils.canClick()) {
                return@setOnClickListener
            }
            val string = getString(R.string.str_ai_watermark_tips)
            ContentDialog(string, this@PreviewFusionActivity).apply {
                setListener(object : ContentDialog.ContentDialogListener {
                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        ArouterHolder.getInstance().build("/other/subscribe")
                            .navigate(this@PreviewFusionActivity)
                    }
                })
                show()
            }
        }

        // Remove watermark button.
        binding.ivRemoveWatermark.setOnClickListener {
            if (!ClickUtils.canClick()) {
                return@setOnClickListener
            }
            if (viewModel?.templateItem?.isAiTool() == true) {
                EventTracker.logEvent("tools_result_watermark_click")
            } else {
                EventTracker.logEvent("result_watermark_click")
            }
            // VIP removes the watermark at once and stores the removal. Others must
            // earn a reward, whose callback hides the watermark.
            if (AppPreferences.isVipOrDebug(false)) {
                hideWatermarkViews()
                // The removal is stored: later results show no watermark.
                WatermarkManager.getInstance().setRemoveWatermark(this, true)
            } else {
                val title = getString(R.string.tips_dialog_remove_watermark_title)
                val desc = getString(R.string.tips_dialog_remove_watermark_content)
                val dialog = ImageTextDialog(
                    title, desc, "57", this, "107"
                )
                dialog.listener = (object : BaseAdDialog.AdDialogListener {
                    override fun onExtraAction() {

                    }

                    override fun onCancel() {
                    }

                    override fun onConfirm() {
                        showRewardAd()
                    }

                    override fun onDismiss() {
                    }

                })
                var confirmText = getString(R.string.mv_str_cancel)

                dialog.setConfirmText(confirmText)
                confirmText = getString(R.string.tips_dialog_remove)
                dialog.setSubtext(confirmText)
                dialog.setImageResource(R.drawable.dialog_remove_watermark_image)
                dialog.show()
            }
        }

        // A tap on the video restarts playback after it has ended, pauses it while running and
        // shows the play icon, and otherwise resumes it and hides the icon.
        binding.surfaceView.setOnClickListener {
            viewModel?.apply {
                if (faceTask != null) {
                    if (faceTask!!.playbackState == Player.STATE_ENDED) {
                        faceTask?.start()
                        binding.ivPlay.visibility =
                            View.GONE
                    } else if (isTaskRunning) {
                        faceTask?.pause()
                        binding.ivPlay.visibility =
                            View.VISIBLE
                    } else {
                        faceTask?.resume()
                        binding.ivPlay.visibility =
                            View.GONE
                    }
                }
            }
        }

        // Export
        binding.btnSaveCustom.setOnClickListener {
            onClickExport()
        }
        // 点击导出
        binding.btnSave.setOnClickListener {
            onClickExport()
        }
        // Logs position "button" before regenerating; the back dialog's confirm logs position
        // "pop" for the same action.
        binding.btnRetry.setOnClickListener {
            val params = HashMap<String, String>()
            params["position"] = "button"
            val homefrom: String = if (viewModel?.templateItem?.category == 1401) {
                "main"
            } else if (viewModel?.templateItem?.category == 1402) {
                "tools"
            } else {
                ""
            }
            params["homefrom"] = homefrom
            EventTracker.logEventWithParams(
                "tools_retry_generate_click", params
            )

            tryGenerateAgain()
        }
    }

    /**
     * Reads the intent extras into the view model, then lays out either the video player or the
     * image compare view, ends the performance trace and wires the compare button.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initData() {

        EventTracker.logEvent("AIface_preview_show")
        originPath = intent.getStringArrayListExtra("intent_photo_path")?.get(
            0
        ) ?: ""
        Logger.debug(TAG, "originPath=$originPath")
        viewModel = ViewModelProvider(
            this
        )[FaceFusionViewModel::class.java]
        viewModel?.apply {
            sourcePath = intent.getStringExtra("fusion_resource_path")
            Logger.debug(TAG, "Data source= $sourcePath")
            aigcTraceKey = intent.getStringExtra("key_aigc_or_face_trace")
            Logger.debug(TAG, "Performance::Trace key=$aigcTraceKey")
            templateItem = intent.getParcelableExtra("key_mv_entry_info")
            projectId = intent.getStringExtra("face_fusion_from")
            savePath = intent.getStringExtra("key_preview_from")
            statusText = getString(R.string.str_give_up_confirm)
            styleName = getString(R.string.edit_dialog_sub_title)
            // Create Detail report tips view.
            val report = DetailReport(this@PreviewFusionActivity)
            // templateItem is passed as a lambda, so the report reads the current value when it
            // needs it rather than the value at bind time.
            report.bind(
                binding.ivReport, true, { templateItem }, {}, {}, false
            )
            detailReport = report
        }

        when {
            // Video: the player is set up and the image result and compare button are hidden.
            isMp4Source() -> {
                setupPlayer()
                binding.overlayView.visibility = View.GONE
                binding.ivResult.visibility = View.GONE
                binding.ivCompare.visibility = View.GONE
                playerReadyNoop()
            }

            else -> {
                binding.ivCompare.visibility = View.VISIBLE
                binding.overlayView.visibility = View.GONE
                binding.surfaceView.visibility = View.GONE
                binding.ivPlay.visibility = View.GONE
                binding.ivResult.visibility = View.VISIBLE
                //获取控件
                val container = binding.mvPreviewFusionLayout
                // 当控件View绘制结束时会调用此方法
                OneShotPreDrawListener.add(container) {
                    setupPreviewImage(container.width, container.height)
                    showPreviewImage()
                }
                // 通知view重绘
                container.postInvalidate()
            }
        }

        if (!aigcTraceKey.isNullOrEmpty()) {
            PerfTracker.end(aigcTraceKey!!)
        }

        // Pressing shows the input photo and hides the result; releasing or cancelling restores
        // the result and logs. Returning true consumes ACTION_DOWN, which is needed for the view
        // to receive the later ACTION_UP.
        binding.ivCompare.setOnTouchListener { view, event ->
            if (isActivityDestroyed()) {
                return@setOnTouchListener false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.alpha = 0.6f
                    view.isPressed = true
                    binding.ivOrigin.visibility = View.VISIBLE
                    binding.ivResult.visibility = View.GONE
                }

                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    view.alpha = 1f
                    view.isPressed = false
                    // INVISIBLE keeps ivOrigin laid out while it is hidden.
                    binding.ivOrigin.visibility = View.INVISIBLE
                    binding.ivResult.visibility = View.VISIBLE
                    EventTracker.logEvent("tools_result_before_click")
                }

                else -> {}
            }
            true
        }

        aigcTraceKey = null
    }

    /**
     * The player is released before the base class tears the activity down.
     */
    override fun onDestroy() {
        viewModel?.apply {
            faceTask?.release()
        }
        super.onDestroy()
    }

    /**
     * Enables SubscribeManager with this page's name and, for users who are not paid, pauses slot
     * "62". It stores in isEnabled whether playback was running and in durationMs the current
     * position, then pauses and shows the play icon.
     */
    override fun onPause() {
        SubscribeManager.setEnabled(true)
        SubscribeManager.setPageName("PreviewFusionActivity")
        if (!PaidUserManager.isPaidUser(false)) {
            AdManager.pause("62")
        }

        viewModel?.apply {
            // onResume resumes playback only when this was true, so a video the user paused stays
            // paused.
            isEnabled = isTaskRunning
            faceTask?.apply {
                durationMs = faceTask!!.position
            }
            faceTask?.apply {
                pause()
                binding.ivPlay.visibility = View.VISIBLE
            }
        }
        super.onPause()
    }

    /**
     * Sets the save icon by VIP state, logs the result-show event and resumes playback if it was
     * running at pause. It also logs the preview type: category 110 or 1800 gives "picture", any
     * other gives "face".
     */
    override fun onResume() {
        super.onResume()
        if (!AppPreferences.isVipOrDebug(false)) {
            AdManager.resume("62")
            binding.ivSaveIcon.setImageResource(R.drawable.ic_save_ad)
        } else {
            binding.ivSaveIcon.setImageResource(R.drawable.ic_save_vip)
        }
        val params = HashMap<String, String>()
        val category = viewModel?.templateItem?.groupName ?: "none"
        val templateId = viewModel?.templateItem?.resId
        // Report event here.
        params["templates"] = category + "_" + templateId
        params["taskid"] = taskId ?: ""
        if (viewModel?.templateItem != null && viewModel?.templateItem!!.isAiTool()) {
            var homefrom = ""
            if (viewModel?.templateItem?.category == 1401) {
                homefrom = "main"
            } else if (viewModel?.templateItem?.category == 1402) {
                homefrom = "tools"
            }

            params["homefrom"] = homefrom

            EventTracker.logEventWithParams(
                "tools_result_show", params
            )
        } else if ((viewModel?.templateItem?.category ?: 0).isAiVideo()) {
            EventTracker.logEventWithParams("aivideo_result_show", params)
        } else {
            EventTracker.logEventWithParams("result_show", params)
        }


        viewModel?.apply {
            if (isEnabled) {
                faceTask?.apply {
                    // A video that had ended restarts from the beginning; a paused one resumes.
                    if (playbackState == Player.STATE_ENDED) {
                        faceTask?.start()
                    } else if (!isTaskRunning) {
                        faceTask?.resume()
                    }
                    binding.ivPlay.visibility =
                        View.GONE
                }
            }
        }

        if (viewModel?.templateItem != null) {
            val type = if (viewModel!!.templateItem!!.category == 110 || viewModel?.templateItem?.category == 1800) {
                "picture"
            } else {
                "face"
            }
            EventTracker.logEventWithParam("template_result_preview_show", "type", type)
        }
    }

    /** @return The router key to launch this page. */
    override fun getKey(): String = "/gallery/fusionpreview"

    /**
     * Returns the view model, or null before initData runs.
     */
    fun getViewModelOf(): FaceFusionViewModel? = viewModel

    companion object
}
