/*
 * Lets the user frame a chosen photo at one of four fixed aspect ratios, then crops it and hands
 * the result to the face-combine task screen. After onCreate, initViews inflates one of two stub
 * layouts holding the ratio list, and a one-shot pre-draw callback decodes galleryPath, builds the
 * CropImageView and restores the saved ratio. A generate tap checks the daily quota, crops on an
 * IO coroutine and writes a new file only when the crop or the image changed. startCrop then runs
 * navigateTask directly for VIP or debug users, or through a reward ad otherwise; sourceBitmap,
 * cropView, galleryPath and the minimum crop size are shared by these steps.
 */
package com.cydelor.edit.aiphoto

import app.edit.adapter.LabelSelectorAdapter
import app.tracking2.EventTracker
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.BitmapUtils
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.BaseAdDialog
import com.cydelor.base.dialog.ContentDialog2
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.engine.withAlpha
import com.cydelor.base.util.navigate
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.R
import com.cydelor.editor.util.ImageUtil
import crop.CropImageView
import ui.binding.EditContainerBinding
import ui.binding.RecyclerLayoutBinding
import ui.binding.RecyclerPanelBinding
import app.billing.BlockKeyProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.effect.EffectParams
import app.effect.ImageRatio
import toast.ToastUtil
import kotlin.math.abs

/**
 * Supplies its block key through getKey, which returns the route string "/edit/aiphotopreview".
 */
class AiPhotoCropActivity : AiPhotoEditBaseActivity(), BlockKeyProvider {

    private lateinit var binding: EditContainerBinding

    // ── State ─────────────────────────────────────────────────────────────────
    private var sourceBitmap: Bitmap? = null
    /**
     * Replaced by a fresh view on every setupCropView call; while it is null, applyRatio only
     * updates the fields and the minimum size.
     */
    private var cropView: CropImageView? = null
    /**
     * Set only for the AI Enhance template in startCrop, from the final file's decoded bounds, and
     * sent as JSON in the tool_params extra.
     */
    private var imageSize: EffectParams? = null
    /**
     * remainingCount gates onGenerateClick, and recordUsage is called once per navigation in
     * navigateToFaceFusion, after any reward ad.
     */
    private val taskCounter = DailyHugQuota()
    /**
     * Written to the saved-state bundle under "___RATIO_NAME___" and read back by
     * RatioRestoreRunnable; nothing is saved before a ratio has been applied.
     */
    private var ratioName: String? = null
    /**
     * True after a new photo is picked and cleared after each crop; while true, startGenerate
     * saves the crop even when it covers the whole bitmap.
     */
    private var imageUpdated: Boolean = false

    // Crop state
    private var cropRect: RectF? = null
    /**
     * Minimum crop rectangle size checked in startGenerate; applyRatio keeps the width at 200 and
     * derives the height from the ratio.
     */
    private var cropWidth = 200
    private var cropHeight = 200

    // ── Adapters ──────────────────────────────────────────────────────────────
    private val ratioAdapter by lazy {
        // Each size pair is (long side, short side), e.g. "3:4" is (4 to 3), and applyRatio passes
        // them swapped to setAspectRatio; the two lists differ only in their third entry, 2:3 for
        // AI Enhance and 4:5 otherwise.
        val items = if (isAiEnhanceTemplate()) {
            listOf(
                ImageRatio("9:16", R.drawable.ucrop_ratio_9_16_selector, (16 to 9), R.drawable.shape_ratio_mask_9_16),
                ImageRatio("3:4", R.drawable.ucrop_ratio_3_4_selector, (4 to 3), R.drawable.shape_ratio_mask_3_4),
                ImageRatio("2:3", R.drawable.ucrop_ratio_2_3_selector, (3 to 2), R.drawable.shape_ratio_mask_2_3),
                ImageRatio("1:1", R.drawable.ucrop_ratio_1_1_selector, (10 to 10), R.drawable.shape_ratio_mask_1_1),
            )
        } else {
            listOf(
                ImageRatio("9:16", R.drawable.ucrop_ratio_9_16_selector, (16 to 9), R.drawable.shape_ratio_mask_9_16),
                ImageRatio("3:4", R.drawable.ucrop_ratio_3_4_selector, (4 to 3), R.drawable.shape_ratio_mask_3_4),
                ImageRatio("4:5", R.drawable.ucrop_ratio_4_5_selector, (5 to 4), R.drawable.shape_ratio_mask_4_5),
                ImageRatio("1:1", R.drawable.ucrop_ratio_1_1_selector, (10 to 10), R.drawable.shape_ratio_mask_1_1),
            )
        }
        // A tap logs the ratio with its colon replaced, e.g. "9:16" becomes "9_16", under an event
        // name chosen by template type, then applies it to the crop view.
        LabelSelectorAdapter(items).apply {
            setOnItemSelectedListener { ratio ->
                if (isAiEnhanceTemplate()) {
                    EventTracker.logEventWithParam("tools_enhance_ratio_click", "ratio", ratio.ratio.replace(":", "_"))
                } else {
                    EventTracker.logEventWithParam("ratio_click", "ratio", ratio.ratio.replace(":", "_"))
                }
                applyRatio(ratio)
            }
        }
    }

    /**
     * Held as a Runnable so startCrop can run it directly or hand it to showRewardAd as the
     * callback.
     */
    private val navigateTask = Runnable { navigateToFaceFusion() }

    override val logTag: String get() = "AiPhotoCropActivity"
    override val backButton: View get() = binding.topBar.btnIcon
    override val adContainer: ViewGroup get() = binding.frameTop
    override val cropContainer: ViewGroup get() = binding.frameBottom

    /**
     * True only when a template is present, is an AI tool, and its group name is exactly
     * "AI_Enhance"; this one check picks the ratio list, stub layout, event names, crop guidelines
     * and navigation extras.
     */
    private fun isAiEnhanceTemplate(): Boolean {
        val item = templateItem
        return item != null && item.isAiTool() && item.groupName == "AI_Enhance"
    }


    override val replaceButton: View get() = binding.topBar.tvText
    override val notchView: View get() = binding.divider2
    override fun initViews() {
        super.initViews()
        if (isAiEnhanceTemplate()) {
            binding.stub.apply {
                layoutResource = R.layout.stub_recycler_layout
                // The listener is set before inflate() because it wires the ratio list into the
                // inflated view during that call.
                setOnInflateListener { _, view ->
                    val rv = RecyclerLayoutBinding.bind(view).recyclerView
                    setupRatioList(rv)
                }
                inflate()
            }
        } else {
            binding.stub.apply {
                layoutResource = R.layout.stub_recycler_panel
                setOnInflateListener { _, view ->
                    val panelBinding = RecyclerPanelBinding.bind(view)
                    setupRatioList(panelBinding.rvPanel)

                    // 绑定当前模板缩略图
                    Glide.with(this@AiPhotoCropActivity)
                        .load(templateItem?.iconUrl)
                        .placeholder(R.drawable.shape_image_shadow)
                        .into(panelBinding.itemThumbnail.ivThumbnailItem)

                    panelBinding.itemThumbnail.root.isSelected = true
                }
                inflate()
            }

            // Only the panel layout, which also shows the template thumbnail, hides this divider.
            binding.divider1.visibility = View.GONE
        }
        binding.bottomBar.root.applyPressScale().setOnClickListener {
            onGenerateClick(it)
        }
        // onResume repeats this, so the ad views follow the current VIP state.
        updateAdVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here leaves binding uninitialised, so isViewReady stays false.
        if (isActivityDestroyed()) {
            return
        }
        binding = EditContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()

        val frameBottomRef = binding.frameBottom
        // The restore runs once just before the first draw, after frameBottom has been laid out,
        // so the crop view is built into a sized container.
        val restoreRunnable = RatioRestoreRunnable(frameBottomRef, this, savedInstanceState)
        OneShotPreDrawListener.add(frameBottomRef, restoreRunnable)

        loadBannerAd()
        // Any "finishAiCrop" event closes this screen, whatever its key.
        LiveEventBus.get("finishAiCrop", String::class.java).observe(this) { eventKey ->
            Logger.debug(logTag, "event_key:$eventKey")
            finish()
        }
        templateItem?.let {
            val groupName = it.groupName ?: "none"
            val resId = templateItem!!.resId
            // For group "AI Enhance" and resId 42 the key is "AI_Enhance_42"; a missing group
            // gives "none_42".
            val key = "${groupName.replace(" ", "_")}_$resId"

            // A template whose extra category equals 1402 reports "tools" as its home source, any
            // other "main".
            val homeFrom = if (templateItem?.extraObject?.category == 1402) {
                "tools"
            } else {
                "main"
            }
            if (isAiEnhanceTemplate()) {
                EventTracker.logEventWithParams("tools_edit_show", mapOf("templates" to key, "homefrom" to homeFrom))
            } else {
                EventTracker.logEventWithParams("template_ratio_show", mapOf("templates" to key, "homefrom" to homeFrom))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateAdVisibility()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ratioName?.let { outState.putString("___RATIO_NAME___", it) }
    }

    override val isViewReady: Boolean
        get() = ::binding.isInitialized

    override fun openGalleryPicker() {
        if (isAiEnhanceTemplate()) {
            templateItem?.let {
                val groupName = it.groupName ?: "none"
                val resId = templateItem!!.resId
                val key = "${groupName.replace(" ", "_")}_$resId"
                EventTracker.logEventWithParams("tools_ratio_photo_replace_click", mapOf("templates" to key))
            }
        } else {
            EventTracker.logEvent("ratio_photo_replace")
        }
        super.openGalleryPicker()
    }

    /**
     * Skips when no usable bitmap exists; otherwise the rebuilt crop view starts without a ratio,
     * so the current selection is reapplied.
     */
    override fun onCropContainerChanged() {
        sourceBitmap?.takeIf { !it.isRecycled } ?: return
        setupCropView()
        applyRatio(ratioAdapter.getSelectedItem())
    }

    override fun onPathSelected(path: String) {
        // On a failed decode nothing changes, so the previous image and path stay in use.
        val bmp = BitmapUtils.decodeFile(path, 1024, 1024)
        if (bmp != null) {
            galleryPath = path
            sourceBitmap = bmp
            setupCropView()
            imageUpdated = true
            applyRatio(ratioAdapter.getSelectedItem())
            Logger.debug(logTag, "Image updated!!!")
        }
    }

    override fun getKey(): String = "/edit/aiphotopreview"

    // ── RecyclerView setup ────────────────────────────────────────────────────
    private fun setupRatioList(rv: RecyclerView) {
        // Both stub layouts call this with their own RecyclerView, and the lazily built
        // ratioAdapter is created on first use here.
        rv.adapter = ratioAdapter
        rv.layoutManager = FixBugLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv.addItemDecoration(rv.ratioDecoration(ratioAdapter.getItems().size))
    }

    // ── Generate click ────────────────────────────────────────────────────────
    private fun onGenerateClick(view: View) {
        // Debounces repeated taps before the quota is checked.
        if (!ClickUtils.canClick()) return
        if (taskCounter.remainingCount() > 0) {
            val groupName = templateItem!!.groupName ?: "none"
            val resId = templateItem!!.resId
            val key = "${groupName.replace(" ", "_")}_$resId"

            if (isAiEnhanceTemplate()) {
                templateItem?.let {
                    EventTracker.logEventWithParams("tools_template_generate_click", mapOf("templates" to key))
                }
            } else {
                EventTracker.logEventWithParams("template_generate", mapOf("templates" to key))
            }

            startGenerate()
        } else {
            showLimitDialog()
        }
    }

    // ── Crop & generate ───────────────────────────────────────────────────────
    private fun startGenerate() {
        // Cropping and saving run on the IO dispatcher; UI work is posted back with runOnUiThread.
        lifecycleScope.launch(Dispatchers.IO) {
            cropRect = cropView?.transformRectF
            val rect = cropRect
            // With 3:4 selected the minimum is 200 by 266 (4 * 200 / 3), so a smaller crop frame
            // shows the error toast and stops.
            if (rect == null || rect.width() < cropWidth || rect.height() < cropHeight) {
                showCropError()
                return@launch
            }
            val cropped = ImageUtil.cropBitmap(sourceBitmap, cropRect)
            if (cropped != null && !cropped.isRecycled) {
                Logger.debug(
                    logTag,
                    "crop done, Crop Rect = $cropRect ; " +
                            "w=${sourceBitmap?.width} , h=${sourceBitmap?.height} ; " +
                            "then w=${cropped.width} , h=${cropped.height}"
                )
                // An unchanged image cropped to its full frame keeps galleryPath pointing at the
                // original file instead of writing a copy.
                if (!imageUpdated && isFullFrame(cropRect!!, sourceBitmap!!, cropped)) {
                    Logger.debug(logTag, "Found in recent, so skip crop.")
                } else {
                    // ".jpg" and ".jpeg" paths both save as ".jpg"; any other path takes the "png"
                    // branch.
                    val ext = when {
                        galleryPath?.endsWith(".jpg") == true -> ".jpg"
                        galleryPath?.endsWith(".jpeg") == true -> ".jpg"
                        else -> "png"
                    }
                    val file = ImageUtil.toFile(
                        this@AiPhotoCropActivity,
                        ImageUtil.saveBitmap(applicationContext, cropped, ext, 100)
                    )
                    // From here on, startCrop and navigation use the saved crop file rather than
                    // the picked photo.
                    galleryPath = file?.absolutePath
                }
                imageUpdated = false
                // The cropped copy is no longer needed once saved or skipped; sourceBitmap stays
                // alive for further crops.
                cropped.recycle()
            }
            // Runs even when the crop came back null or recycled, in which case galleryPath is
            // unchanged.
            runOnUiThread {
                startCrop()
                Log.d(logTag, "crop done")
            }
        }
    }

    private fun navigateToFaceFusion() {
        // Counts one use of the daily quota each time navigation starts, after any reward ad has
        // finished.
        taskCounter.recordUsage()
        Const.aiPhotoCropActivity = this
        releaseAd()
        // Both routes pass the single current path and the template; AI Enhance also tags the
        // source "tool_enhance" and adds the image size as tool_params.
        if (isAiEnhanceTemplate()) {
            val valuePath = galleryPath
            ArouterHolder.getInstance()
                .build("/gallery/facecombinetask")
                .withString("face_fusion_from", "tool_enhance")
                .withStringArrayList("intent_photo_path", arrayListOf<String>().apply {
                    add(valuePath.toString())
                })
                .withParcelable("key_mv_entry_info", templateItem)
                .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
                .withString("tool_params", imageSize?.toJson().toString())
                .navigate(this)
        } else {
            val valuePath = galleryPath
            ArouterHolder.getInstance()
                .build("/gallery/facecombinetask")
                .withString("face_fusion_from", "FaceFusion")
                .withStringArrayList("intent_photo_path", arrayListOf<String>().apply {
                    add(valuePath.toString())
                })
                .withParcelable("key_mv_entry_info", templateItem)
                .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
                .navigate(this)
        }
    }

    private fun showCropError() {
        if (isActivityDestroyed()) return
        // Posts to the main thread because startGenerate calls this from the IO coroutine.
        runOnUiThread {
            ToastUtil.show(this, R.string.no_face_in_img)
        }
    }

    // ── Crop view ─────────────────────────────────────────────────────────────
    private fun initCropView() {
        // Re-decodes galleryPath when it is set; with no path any existing sourceBitmap is kept,
        // and with no usable bitmap the screen finishes.
        Log.d(logTag, "initCropView")

        galleryPath?.takeIf { it.isNotEmpty() }?.let {
            sourceBitmap = BitmapUtils.decodeFile(it, 1024, 1024)
        }

        sourceBitmap?.takeIf { !it.isRecycled }?.let {
            setupCropView()
        } ?: finish()
    }

    private fun setupCropView() {
        // Each call discards the previous crop view and every other child of frameBottom, so crop
        // frame state does not survive a rebuild.
        CropImageView(this).also {
            cropView = it
            binding.frameBottom.removeAllViews()
            binding.frameBottom.addView(it, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT).also { lp ->
                lp.gravity = Gravity.CENTER
            })
            it.setImageBitmap(sourceBitmap)
            it.setGuidelines(if (isAiEnhanceTemplate()) 2 else 0)
            val overlayColor = it.resources.getColor(R.color.photoedit_editor_surface_primary)
            it.setCropMaskBackgroundColor(overlayColor)
            it.setOverlayBackground(overlayColor.withAlpha(0.75f))
            it.setSizeTextVisible(false)
            // Zoom and rotation are off, so only the crop frame moves over the fixed image.
            it.setZoomEnabled(false)
            it.setRotateEnabled(false)
        }
    }

    // ── Ratio ─────────────────────────────────────────────────────────────────
    private fun applyRatio(ratio: ImageRatio) {
        // For "9:16", size (16, 9) sets aspect 9 by 16 and cropHeight = 16 * 200 / 9 = 355 with
        // integer division; "1:1" gives 200 by 200.
        ratioName = ratio.ratio
        cropView?.apply {
            setFixedAspectRatio(true)
            setAspectRatio(ratio.size.second, ratio.size.first)
        }
        cropWidth = 200
        cropHeight = ratio.size.first * 200 / ratio.size.second
    }

    // ── Start crop ────────────────────────────────────────────────────────────
    private fun startCrop() {
        if (isActivityDestroyed()) return
        // An empty path shows the error toast instead of navigating.
        val path = galleryPath.takeIf { !it.isNullOrEmpty() } ?: run {
            showCropError(); return
        }
        Logger.debug(logTag, "To process:  $path")
        if (isAiEnhanceTemplate()) {
            // inJustDecodeBounds reads only the dimensions, so no pixels are allocated; zero or
            // negative bounds mean the file could not be decoded.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(galleryPath, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                Logger.error(logTag, "Decode $galleryPath failed!")
                showCropError()
                return
            }
            imageSize = EffectParams().apply {
                width = options.outWidth
                height = options.outHeight
            }
        }
        // VIP or debug users navigate at once; others go through the reward ad, which is given
        // navigateTask to run.
        if (AppPreferences.isVipOrDebug(false)) {
            navigateTask.run()
        } else {
            showRewardAd(navigateTask)
        }
    }

    private fun updateAdVisibility() {
        // For VIP or debug the ad icon and top ad frame are hidden; otherwise only the icon is
        // shown again and the frame's visibility is left as it is.
        val noAd = AppPreferences.isVipOrDebug(false)
        if (noAd) {
            binding.bottomBar.iconLeft.visibility = View.GONE
            binding.frameTop.visibility = View.GONE
        } else {
            binding.bottomBar.iconLeft.visibility = View.VISIBLE
        }
    }

    // ── Subscribe ─────────────────────────────────────────────────────────────
    private fun openSubscribe() {
        // The source tag is "ai_photo_" followed by the template's identifier, or nothing when
        // there is no template.
        ArouterHolder.getInstance()
            .build("/other/subscribe")
            .withString("open_from", "ai_photo_${templateItem?.let { TemplateIdentifier.getIdentifier(it) } ?: ""}")
            .navigate(this)
    }

    // ── Limit dialog ──────────────────────────────────────────────────────────
    private fun showLimitDialog() {
        val tid = "120"
        val eid = "121"
        // Only the confirm button acts, opening the subscription page; dismiss, cancel and the
        // extra action do nothing.
        val contentDlg = ContentDialog2(getString(R.string.str_hug_max_limited_des), tid, this, eid).apply {
            listener = (object : BaseAdDialog.AdDialogListener {
                override fun onDismiss() = Unit

                override fun onConfirm() {
                    openSubscribe()
                }

                override fun onCancel() {
                }

                override fun onExtraAction() {
                }
            })
        }
        EventTracker.logEvent("aivideo_limitedpop_show")
        contentDlg.show()
        // Button text, image and subtitle are set after show().
        contentDlg.setPositiveText(getString(R.string.edit_dialog_ok))
        contentDlg.setImageResId(R.drawable.ic_vip_ai_photo_dialog)
        contentDlg.setSubtitle(getString(R.string.str_hug_get_pro))
    }


    // ── RatioRestoreRunnable ──────────────────────────────────────────────────
    private inner class RatioRestoreRunnable(
        private val view: View,
        private val activity: AiPhotoCropActivity,
        private val bundle: Bundle?,
    ) : Runnable {
        /**
         * Builds the crop view and applies the adapter's current selection first, so a ratio is
         * set even without saved state; a saved name missing from the current list, such as "4:5"
         * under AI Enhance, is ignored.
         */
        override fun run() {
            activity.initCropView()
            activity.applyRatio(activity.ratioAdapter.getSelectedItem())
            val savedRatio = bundle?.getString("___RATIO_NAME___") ?: return
            val idx = activity.ratioAdapter.getItems().indexOfFirst { it.ratio == savedRatio }
            if (idx != -1) {
                activity.ratioAdapter.setSelectedIndex(idx)
                activity.applyRatio(activity.ratioAdapter.getSelectedItem())
            }
        }
    }

    companion object {
        /**
         * True only when the area starts at or before the origin and both the area and the cropped
         * bitmap are within 5 pixels of the original in width and height; e.g. original 1000 by
         * 750, area (0, 0, 998, 749) and crop 998 by 749 return true.
         */
        private fun isFullFrame(area: RectF, original: Bitmap, cropped: Bitmap): Boolean {
            if (area.left > 0f || area.top > 0f) return false
            val full = RectF(0f, 0f, original.width * 1f, original.height * 1f)
            val portion = RectF(0f, 0f, cropped.width * 1f, cropped.height * 1f)
            val threshold = 5f
            return abs(area.width() - full.width()) < threshold &&
                    abs(area.height() - full.height()) < threshold &&
                    abs(portion.width() - full.width()) < threshold &&
                    abs(portion.height() - full.height()) < threshold
        }
    }
}
