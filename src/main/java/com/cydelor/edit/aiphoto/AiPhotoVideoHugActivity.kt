/*
 * Lets the user supply one or two photos for a hug video template, crops or stitches them, and
 * routes the result to the generation page. Photos are keyed by slot index across parallel
 * SparseArrays: slots 1 and 2 are the duo pair shown as previews, and slots 3 and 4 each host a
 * CropImageView whose output is read back through pathProvider. Album and fullscreen-crop results
 * return through onActivityResult into onImageSelected or applyCropRect. updateContinueState
 * decides whether the continue panel is enabled and which click listener it gets. toContinue fills
 * imagePath, and jumpToNextStep gates proceedRunnable behind a reward ad for non-VIP users.
 */
package com.cydelor.edit.aiphoto

import app.edit.adapter.ExampleAdapter
import app.edit.adapter.LabelSelectorAdapter
import app.album.AlbumNavigator
import app.album.AlbumReplaceData
import app.tracking2.EventTracker
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import androidx.core.util.forEach
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.BitmapUtils
import com.bumptech.glide.Glide
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppSpConfig
import com.cydelor.base.ArouterHolder
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.BaseAdDialog
import com.cydelor.base.dialog.ContentDialog2
import com.cydelor.base.dialog.ImagePreviewDialog
import com.cydelor.home.main.adapter.displayName
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.engine.createOffsetDecoration
import com.cydelor.base.engine.withAlpha
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.util.TextGradient
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.edit.R
import com.cydelor.edit.adapter.ExampleType
import com.cydelor.editor.crop.cropwindow.edge.Edge
import croputil.CropPaints
import croputil.CropRects
import crop.CropImageView
import ui.binding.EditPanelBinding
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.effect.ImageRatio
import app.effect.toIdentifier
import app.billing.BlockKeyProvider
import androidx.core.view.doOnLayout
import toast.ToastUtil
import kotlin.coroutines.resume

/**
 * getKey answers BlockKeyProvider with this page's route, and logTag and adPlacement override base
 * properties with pageName and pageId.
 */
class AiPhotoVideoHugActivity : AiPhotoRewardAdActivity(), BlockKeyProvider {

    /**
     * Returned as logTag, so every Logger call and the base class's logging in this activity use
     * it.
     */
    private val pageName = "AiPhotoVideoHugPage" // Used for Analyzer
    /**
     * Returned as adPlacement.
     */
    private val pageId = "39"

    /**
     * Inflated on first access, which is setContentView in onCreate unless the activity finishes
     * early for a missing template.
     */
    private val binding by lazy { EditPanelBinding.inflate(layoutInflater) }

    /**
     * Set in every initViews branch and on each tab switch, then passed with !! to
     * helpDialogManager.show; they must be set before the banner icon can be tapped.
     */
    private var exampleType: ExampleType? = null
    private var exampleText: String? = null

    /**
     * Receives the example type again on every mode or tab change.
     */
    private val exampleHelper = ExampleAdapter()

    /**
     * Read from the intent in onCreate; the activity finishes when it is absent, so later !! uses
     * rely on that early return.
     */
    private var templateItem: TemplateItem? = null

    /**
     * Picked image path per slot index (1 to 4); an empty or missing entry means the slot has no
     * image, which updateContinueState and the continue flow check.
     */
    internal val imagePaths = SparseArray<String>()
    private val secondaryPaths = SparseArray<String>()
    /**
     * Slots 1 and 2 only; onImageSelected loads the picked image into these with Glide.
     */
    private val previewViews = SparseArray<ImageView>()
    /**
     * Slots 3 and 4 only; each hosts the CropImageView built by inflateCropView.
     */
    private val cropContainers = SparseArray<FrameLayout>()
    /**
     * All four slots; made visible once a slot has an image, and a click reopens the album for the
     * same slot.
     */
    private val selectedMarks = SparseArray<View>()
    /**
     * Slots 1 and 2; made visible after a pick, a click opens the fullscreen image preview.
     */
    private val duoMarks = SparseArray<View>()
    /**
     * Slots 3 and 4; made visible once a crop view is built, a click opens the fullscreen cropper.
     */
    private val slotBadges = SparseArray<View>()

    /**
     * Slot that the next album or crop result is written into, set by pickImage, openCropper and
     * loadPresetImage before the result arrives; 0 makes onImageSelected ignore the result.
     */
    internal var pendingImageIndex: Int = 0

    /**
     * remainingCount picks the continue listener in updateContinueState, and recordUsage runs only
     * after a reward ad completes for non-VIP users.
     */
    private val freeTimesCounter = DailyHugQuota()

    /**
     * Created on the first preview tap and reused for later previews.
     */
    private val imagePreviewView by lazy {
        ImagePreviewDialog()
    }
    /**
     * Built on first use in the duo flow with this activity.
     */
    private val stitch by lazy {
        StitchAlgorithm(this)
    }

    /**
     * Path sent first to the generation page: the stitched duo image or the cropped single image.
     */
    internal var imagePath: String? = null
    /**
     * Optional second path sent after imagePath; in single-image mode it is the downloaded last
     * frame, and toContinue clears it on each tap.
     */
    internal var secondImagePath: String? = null

    // Cached result of the last stitch of the two duo images
    internal var pendingPath: String? = null

    // True while the duo images changed since the last stitch
    internal var firstPick: Boolean = true

    /**
     * Main-dispatcher scope for downloads, cropping and stitching continuations; onDestroy cancels
     * it, which also ends the last-frame retry loop.
     */
    private val scope = MainScope()

    /**
     * Returns the bitmap of the current crop view, so applyCropRect can scale rects against its
     * real pixel size.
     */
    private var bitmapProvider: (() -> Bitmap)? = null
    /**
     * Replaced on every ratio change by the crop view's ratio observer; crop() runs it on the IO
     * dispatcher to write the cropped file.
     */
    internal var pathProvider: (() -> String?)? = null
    /**
     * Ratio observer of the current crop view; the ratio list calls it on each selection so the
     * crop window follows the chosen ratio.
     */
    internal var cropCallback: ((ImageRatio) -> Unit)? = null
    /**
     * Also sent to the fullscreen cropper and logged on continue; it may be null when no ratio
     * item matches.
     */
    internal var selectedRatio: ImageRatio? = null
    /**
     * The CropImageView currently on screen; inflateCropView tears down the previous one before
     * replacing it.
     */
    private var cropView: CropImageView? = null

    /**
     * Each size pair is stored height first: the observer calls setAspectRatio(second, first), so
     * "9:16" with 16 to 9 gives a crop window 9 wide by 16 high and an output of 200 by 16*200/9 =
     * 355 px. "1:1" uses 10 to 10 and gives 200 by 200; "4:3" gives 200 by 150.
     */
    private val ratioAdapter: LabelSelectorAdapter by lazy {
        LabelSelectorAdapter(
            listOf(
                ImageRatio("9:16", R.drawable.ic_ratio_9_16, 16 to 9, R.drawable.ic_ratio_9_16_selected),
                ImageRatio("3:4", R.drawable.ic_ratio_3_4, 4 to 3, R.drawable.ic_ratio_3_4_selected),
                ImageRatio("1:1", R.drawable.ic_ratio_1_1, 10 to 10, R.drawable.ic_ratio_1_1_selected),
                ImageRatio("4:3", R.drawable.ic_ratio_4_3, 3 to 4, R.drawable.ic_ratio_4_3_selected),
                ImageRatio("16:9", R.drawable.ic_ratio_16_9, 9 to 16, R.drawable.ic_ratio_16_9_selected),
            )
        ).apply {
            // When no crop view exists yet, cropCallback is null and the ratio is only stored;
            // inflateCropView applies selectedRatio when it builds the view.
            setOnItemSelectedListener { ratio ->
                selectedRatio = ratio
                cropCallback?.invoke(ratio)
            }
        }
    }

    // Restores the crop edges saved before the fullscreen crop page was opened
    private var pendingCropRestore: Runnable? = null

    // Path of the template's last frame, or null when it is not available
    internal val lastFrameDeferred = CompletableDeferred<String?>()

    /**
     * Measured once the root has laid out, as the distance from the top bar's bottom to the bottom
     * panel's top.
     */
    private var spaceHeight: Int = 0

    /**
     * Becomes true only after the expand animation ends, so the hint and banner icon are revealed
     * once per activity.
     */
    private var hintShown: Boolean = false

    /**
     * Set synchronously by loadLastFrame when the template has no last-frame URL; initViews then
     * shows the single-mode ratio list and currentRatioKey falls back to the first ratio.
     */
    private var noLastFrame = false

    /**
     * Created in initViews; onDestroy checks isInitialized because onCreate can finish before
     * initViews runs.
     */
    private lateinit var helpDialogManager: AiPhotoHelpDialogManager

    /**
     * Installed on the continue panel for non-VIP users with no remaining count, so a tap shows
     * the limit dialog instead of generating.
     */
    private val limitClickListener = View.OnClickListener {
        if (ClickUtils.canClick()) {
            showLimitDialog()
        }
    }

    /**
     * Continue tap: logs events, checks the network, then resolves imagePath by mode (single crop
     * with last frame, stitched duo pair, or solo crop) before jumpToNextStep.
     */
    private val toContinue = View.OnClickListener {
        if (!ClickUtils.canClick()) return@OnClickListener
        // phototype is 2 only in multi-image mode with the duo tab selected, otherwise 1.
        EventTracker.logEventWithParams(
            "aivideo_template_generate", mapOf(
                "templates" to (templateItem?.let { TemplateIdentifier.getIdentifier(it) } ?: ""),
                "phototype" to (if (isMultiImage() && binding.iconFour.isSelected) 2 else 1).toString()
            )
        )
        // The ratio parameter is empty for the duo tab, where the stitched image takes no ratio
        // choice.
        val r = selectedRatio?.toIdentifier() ?: ""
        EventTracker.logEventWithParams(
            "ratio_click",
            mapOf("ratio" to if (!isSingleImage() && isMultiImage() && binding.iconFour.isSelected) "" else r)
        )

        // Nothing is cropped, stitched or charged when the network is down.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.common_network_error))
            return@OnClickListener
        }
        // Cleared so a last frame from an earlier single-mode run is never appended in another
        // path.
        secondImagePath = null

        // The coroutine suspends until loadLastFrame completes the deferred with a path or null,
        // then crops; the tap returns immediately.
        if (isSingleImage()) {
            scope.launch {
                secondImagePath = lastFrameDeferred.await()
                processSingle()
            }
            return@OnClickListener
        }
        if (isMultiImage()) {
            // Duo images live in slots 1 and 2.
            val leftPath = imagePaths[1]
            val rightPath = imagePaths[2]
            if (binding.iconFour.isSelected) {
                if (!leftPath.isNullOrEmpty() && !rightPath.isNullOrEmpty()) {
                    // The stitched file is reused while no duo image has changed: firstPick turns
                    // false after a successful stitch and onImageSelected sets it back to true on
                    // any pick into slot 1 or 2.
                    if (!firstPick && !pendingPath.isNullOrEmpty()) {
                        imagePath = pendingPath
                        jumpToNextStep()
                        return@OnClickListener
                    }
                    // Cleared before stitching so a failed stitch leaves no cached path behind.
                    pendingPath = ""
                    showLoadingDialog()
                    // On failure the loading dialog is dismissed here; on success it stays up
                    // until proceedRunnable dismisses it.
                    stitch.stitch(leftPath, rightPath) { path: String? ->
                        if (path.isNullOrEmpty()) {
                            dismissLoadingDialog()
                            ToastUtil.show(this, getString(R.string.str_generate_failed))
                        } else {
                            firstPick = false
                            pendingPath = path
                            imagePath = path
                            jumpToNextStep()
                        }
                    }
                    return@OnClickListener
                }
                // Duo tab with one slot empty: no path is produced and the failure toast is shown.
                imagePath = ""
                ToastUtil.show(this, getString(R.string.str_generate_failed))
                return@OnClickListener
            }
        }
        // Solo tab, or a template in neither mode: the current crop view's output becomes
        // imagePath.
        processSingle()
    }

    /**
     * Runs after the ad step or directly for VIP; the list carries imagePath first and the second
     * path only when non-empty, along with the template and the trace extra copied from this
     * activity's own intent.
     */
    private val proceedRunnable = Runnable {
        dismissLoadingDialog()
        releaseAd()
        val list = ArrayList<String>()
        list.add(imagePath.toString())
        if (!secondImagePath.isNullOrEmpty()) {
            list.add(secondImagePath!!)
        }
        val postCard = ArouterHolder.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "AIVideo")
            .withStringArrayList("intent_photo_path", list)
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
        RouteNavigator.navigate(postCard, this)
    }

    override val logTag: String get() = pageName

    override val adPlacement: String get() = pageId

    override fun getKey(): String {
        return "/edit/aiphoto_ai_video_hug"
    }

    /**
     * Order matters: templateItem must be set before loadLastFrame and initViews call the mode
     * checks, and loadLastFrame must run first because it sets noLastFrame synchronously, which
     * initViews reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        templateItem = intent.getParcelableExtra("key_mv_entry_info")

        // Finishing before setContentView leaves the lazy binding uninflated.
        if (templateItem == null) {
            finish()
            return
        }

        setContentView(binding.root)

        loadLastFrame()
        initViews()

        // templateItem is non-null here because of the early return above.
        EventTracker.logEventWithParams("aivideo_template_show", mapOf("templates" to TemplateIdentifier.getIdentifier(templateItem!!)))
    }

    /**
     * Dropping the lambdas releases the crop view and bitmap they capture.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        pathProvider = null
        cropCallback = null
        if (::helpDialogManager.isInitialized) {
            helpDialogManager.dismiss()
        }
    }

    /**
     * Recomputes listener and enabled state, for example after returning from the subscribe page
     * or after a free use was recorded.
     */
    override fun onResume() {
        super.onResume()
        updateContinueState()
    }

    private fun openSubscribePage() {
        val postcard = ArouterHolder.getInstance().build("/other/subscribe")
            .withString("open_from", "ai_video_" + (templateItem?.let { TemplateIdentifier.getIdentifier(it) } ?: ""))
        RouteNavigator.navigate(postcard, this)
    }

    /**
     * Animates the bottom Space height between base and base plus expand over 450 ms, expanding
     * when direction is true; with a base of 20 px and an expand of 40 px, an animated value of
     * 0.5 gives 40 px. onDone runs when the animation ends.
     */
    private fun toggle(direction: Boolean, onDone: Runnable?) {
        val height: Int
        val parent: View
        val card: View
        val space: View
        // Single mode is checked before multi mode, as everywhere else in this class.
        if (isSingleImage()) {
            height = R.dimen.image_card_height.toDimen<Int>()
            parent = binding.llSingleImage
            card = binding.flSingleImage
            space = binding.singleBottomSpace
        } else if (isMultiImage()) {
            height = if (binding.frameOne.isSelected) {
                R.dimen.image_card_height.toDimen<Int>()
            } else {
                R.dimen.image_card_height.toDimen<Int>()
            }
            parent = binding.clImages
            card = binding.clImages
            space = binding.multiBottomSpace
        } else {
            height = R.dimen.image_card_height.toDimen<Int>()
            parent = binding.llSingleImage
            card = binding.flSingleImage
            space = binding.singleBottomSpace
        }
        // This local value, not the field of the same name, is the base height used below.
        val spaceHeight = R.dimen.bottom_space_base.toDimen<Int>()
        val extraHeight = R.dimen.bottom_space_expand.toDimen<Int>()

        val animator = if (direction) ValueAnimator.ofFloat(0f, 1f)
        else ValueAnimator.ofFloat(1f, 0f)
        animator.apply {
            duration = 450
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                card.layoutParams.height = height
                (space as Space).layoutParams.height = spaceHeight + (value * extraHeight).toInt()
                parent.requestLayout()
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onDone?.run()
                }
            })

            start()
        }
    }

    private fun showWithAnimation(onVisible: Runnable) {
        toggle(true, onVisible)
    }

    /**
     * Non-VIP users get toContinue while remainingCount is above zero and the limit listener at
     * zero, and only they see iconSeven. Enabled state requires slot 4 in single mode, both slots
     * 1 and 2 on the duo tab, and slot 3 on the solo tab.
     */
    private fun updateContinueState() {
        if (!AppSpConfig.isVip(false)) {
            val freeTimes = freeTimesCounter.remainingCount()
            Logger.debug(logTag, "freeTimes remain: $freeTimes")
            if (freeTimes > 0) {
                binding.panelFrame.setOnClickListener(toContinue)
            } else {
                binding.panelFrame.setOnClickListener(limitClickListener)
            }
            binding.iconSeven.visibility = View.VISIBLE
        } else {
            binding.panelFrame.setOnClickListener(toContinue)
            binding.iconSeven.visibility = View.GONE
        }

        if (isSingleImage()) {
            binding.panelFrame.isEnabled = imagePaths[4].isNullOrEmpty().not()
        } else if (isMultiImage()) {
            if (binding.iconFour.isSelected) {
                val isOk = imagePaths[1].isNullOrEmpty().not()
                        && imagePaths[2].isNullOrEmpty().not()
                binding.panelFrame.isEnabled = isOk
            } else {
                // With neither tab selected, the enabled state is left unchanged.
                if (binding.frameOne.isSelected) {
                    binding.panelFrame.isEnabled = imagePaths[3].isNullOrEmpty().not()
                }
            }
        } else {
            binding.panelFrame.isEnabled = imagePaths[4].isNullOrEmpty().not()
        }
    }

    /**
     * A selected tab gets the start-to-end gradient, an unselected one the flat normal color at
     * both ends.
     */
    private fun updateTabStyles(isDuoSelected: Boolean, isSoloSelected: Boolean) {
        if (isDuoSelected) {
            TextGradient.apply(binding.tvDuoTab, R.color.edit_selected_text_start, R.color.edit_selected_text_end)
        } else {
            TextGradient.apply(binding.tvDuoTab, R.color.edit_tab_normal, R.color.edit_tab_normal)
        }

        if (isSoloSelected) {
            TextGradient.apply(binding.tvSoloTab, R.color.edit_selected_text_start, R.color.edit_selected_text_end)
        } else {
            TextGradient.apply(binding.tvSoloTab, R.color.edit_tab_normal, R.color.edit_tab_normal)
        }
    }

    /**
     * Suspends until pathProvider has run on the IO dispatcher and resumes with its path, or with
     * null when no crop view has set pathProvider.
     */
    private suspend fun crop(): String? = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { }

        scope.launch {
            val path = withContext(Dispatchers.IO) { pathProvider?.invoke() }
            cont.resume(path)
        }
    }

    /**
     * Records the slot so the result is matched to it, passes the slot's image, the ratio size and
     * the crop view's transform rect, then snapshots the crop edges so a cancelled crop can
     * restore them.
     */
    private fun openCropper(index: Int) {
        pendingImageIndex = index
        val postcard = ArouterHolder.getInstance().build("/edit/fullscreen_crop")
        postcard.withString("key_singlegallery_path", imagePaths[index])
        postcard.withSerializable("template_ratio", selectedRatio?.size)
        postcard.withParcelable("key_crop_image_rect", cropView?.transformRectF)
        RouteNavigator.navigateForResult(postcard, this, REQUEST_CODE_CROP)
        saveCropEdges()
    }

    /**
     * Items get the edge padding on the outer sides and a gap to their left neighbour: with five
     * items, position 0 has left padding, positions 1 to 4 have the gap on the left, and position
     * 4 also has right padding.
     */
    private fun decorate(view: RecyclerView) {
        view.adapter = ratioAdapter
        view.layoutManager = FixBugLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val padding = R.dimen.ratio_item_edge.toDimen<Int>()
        val space = R.dimen.ratio_item_gap.toDimen<Int>()
        view.addItemDecoration(view.createOffsetDecoration { outRect: Rect, position: Int ->
            val last = (view.adapter?.itemCount ?: 0) - 1
            outRect.left = if (position == 0) padding else space
            outRect.right = if (position == last) padding else 0
        })
    }

    /**
     * Without a last frame the first ratio in the list is used; otherwise the template's ratioType
     * picks the label, so type 5 gives "3:4" and any unlisted type gives "16:9".
     */
    private fun currentRatioKey(): String {
        if (noLastFrame) {
            return ratioAdapter.getItems()[0].ratio
        }
        return when (templateItem!!.ratioType) {
            0 -> "9:16"
            3 -> "1:1"
            4 -> "4:3"
            5 -> "3:4"
            else -> "16:9"
        }
    }

    private fun isSingleImage() =
        templateItem.isFrameAiVideo()

    private fun isMultiImage(): Boolean =
        templateItem.getSupportMultiImages()

    /**
     * Removes the old crop view from its parent and recycles the bitmap kept in its tag; the new
     * view stores its bitmap in its own tag so the next replacement can recycle it. Moving and
     * zooming are disabled, so only the crop window adjusts.
     */
    private fun inflateCropView(container: FrameLayout, bitmap: Bitmap) {
        cropView?.let { oldView ->
            val parent = oldView.parent as ViewGroup?
            if (parent != null) {
                parent.removeAllViews()
                val cachedBitmap = oldView.tag as Bitmap?
                cachedBitmap?.recycle()
                oldView.tag = null
            }
        }

        CropImageView(this).apply {
            setImageBitmap(bitmap)
            tag = bitmap
            setGuidelines(0)
            val maskColor = resources.getColor(R.color.crop_mask)
            setCropMaskBackgroundColor(maskColor)
            setOverlayBackground(maskColor.withAlpha(0.75f))
            setSizeTextVisible(false)
            setMoveEnabled(false)
            setZoomEnabled(false)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            }

            container.removeAllViews()
            container.addView(this, layoutParams)

            // Fixes the output width at 200 px and derives the height with integer division from
            // the stored pair, for example 4 to 3 (the "3:4" item) giving 4*200/3 = 266.
            val ratioObserver: (ImageRatio) -> Unit = { ratio ->
                setAspectRatio(ratio.size.second, ratio.size.first)
                pathProvider = { cropToFilePath(this, bitmap, 200, ratio.size.first * 200 / ratio.size.second) }
            }
            cropCallback = ratioObserver
            // Applies the already chosen ratio at once, so pathProvider is set before any ratio is
            // tapped.
            selectedRatio?.let { ratioObserver.invoke(it) }

            bitmapProvider = { bitmap }
            cropView = this
        }
    }

    /**
     * Wires the slot views to their indexes, sets the mode-specific layout and ratio list, and
     * sets exampleType and exampleText before the first-run help can be shown.
     */
    private fun initViews() {
        helpDialogManager = AiPhotoHelpDialogManager(this)
        binding.apply {
            // The toolbar height is only overwritten when the notch height differs from the
            // default or no default exists.
            val defaultHeight: Int? = Const.STATUS_HEIGHT_DEFAULT
            if (defaultHeight == null || statusBarHeightNotch != defaultHeight) {
                toolbarLayout.layoutParams.height = statusBarHeightNotch
            }
            root.doOnLayout {
                spaceHeight = bottomPanel.top - topBar.bottom
                Logger.debug(logTag, "Space: $spaceHeight")
            }

            ivBack.applyPressScale().setOnClickListener {
                if (ClickUtils.canClick()) {
                    finish()
                }
            }

            captionText.text = templateItem!!.displayName()
            bannerIcon.setOnClickListener {
                if (ClickUtils.canClick()) {
                    // Both values are non-null here because every branch below sets them before
                    // any tap can happen.
                    helpDialogManager.show(exampleType!!, exampleText!!)
                }
            }

            previewViews.put(1, binding.ivImage1)
            previewViews.put(2, binding.ivImage2)
            duoMarks.put(1, binding.ivPreview1)
            duoMarks.put(2, binding.ivPreview2)
            cropContainers.put(3, binding.flCrop3)
            cropContainers.put(4, binding.flCrop4)
            slotBadges.put(3, binding.ivCrop3)
            slotBadges.put(4, binding.ivCrop4)
            selectedMarks.put(1, binding.ivReplace1)
            selectedMarks.put(2, binding.ivReplace2)
            selectedMarks.put(3, binding.ivReplace3)
            selectedMarks.put(4, binding.ivReplace4)

            selectedMarks.forEach { index, view ->
                view.applyPressScale().setOnClickListener {
                    if (ClickUtils.canClick()) {
                        pickImage(index)
                    }
                }
            }

            duoMarks.forEach { index, button ->
                button.applyPressScale().setOnClickListener {
                    if (ClickUtils.canClick()) {
                        showImagePreview(index)
                    }
                }
            }

            slotBadges.forEach { index, button ->
                button.applyPressScale().setOnClickListener {
                    if (ClickUtils.canClick()) {
                        openCropper(index)
                    }
                }
            }

            // cardOne opens the album for slot 1 and cardTwo for slot 2.
            listOf(cardOne, cardTwo).forEachIndexed { index, card ->
                card.setOnClickListener {
                    if (ClickUtils.canClick()) {
                        pickImage(index + 1)
                    }
                }
                card.layoutParams.width = R.dimen.duo_card_width.toDimen<Int>()
            }

            // An empty slot opens the album; a filled one opens the fullscreen cropper.
            cropContainers.forEach { index, view ->
                view.applyPressScale().setOnClickListener {
                    if (ClickUtils.canClick()) {
                        if (imagePaths[index].isNullOrEmpty()) {
                            pickImage(index)
                        } else {
                            openCropper(index)
                        }
                    }
                }
            }

            // Single mode derives the ratio from the template through currentRatioKey; other modes
            // start from the adapter's selected item.
            selectedRatio = if (isSingleImage()) {
                ratioAdapter.getItems().firstOrNull { it.ratio == currentRatioKey() }
            } else {
                ratioAdapter.getSelectedItem()
            }

            // With a last frame the ratio comes from the template, so the list stays INVISIBLE and
            // keeps its layout space; without one the user chooses.
            if (isSingleImage()) {
                singleBottomSpace.visibility = View.VISIBLE
                if (!noLastFrame) {
                    ratioListRvSingle.visibility = View.INVISIBLE
                } else {
                    ratioListRvSingle.visibility = View.VISIBLE
                    decorate(ratioListRvSingle)
                }

                binding.flSingleImage.layoutParams.height = R.dimen.image_card_height.toDimen<Int>()
                binding.singleBottomSpace.layoutParams.height = R.dimen.bottom_space_base.toDimen<Int>()
                binding.flSingleImage.requestLayout()

                separatorView.visibility = View.GONE
                llSingleImage.visibility = View.VISIBLE
                hintText.text = getString(R.string.str_hug_single_tip)
                exampleHelper.setExampleType(ExampleType.SINGLE)
                exampleType = ExampleType.SINGLE
                exampleText = getString(R.string.str_hug_example_single)
            } else if (isMultiImage()) {
                binding.clImages.layoutParams.height = R.dimen.image_card_height.toDimen<Int>()
                binding.multiBottomSpace.layoutParams.height = R.dimen.bottom_space_base.toDimen<Int>()
                binding.clImages.requestLayout()

                // The preset image downloads in the background and lands in slot 3, the solo crop
                // card.
                loadPresetImage()
                decorate(duoRatioListRv)
                separatorView.visibility = View.VISIBLE
                llSingleImage.visibility = View.GONE

                iconFour.setOnClickListener {
                    switchToDuoMode(this, it)
                }
                frameOne.setOnClickListener {
                    switchToSoloMode(this, it)
                }

                // Selects the duo tab at start, which also runs updateContinueState and sets the
                // example fields.
                iconFour.performClick()
            } else {
                ratioListRvSingle.visibility = View.VISIBLE
                decorate(ratioListRvSingle)
                binding.flSingleImage.layoutParams.height = R.dimen.image_card_height.toDimen<Int>()
                binding.singleBottomSpace.layoutParams.height = R.dimen.bottom_space_base.toDimen<Int>()
                binding.flSingleImage.requestLayout()

                separatorView.visibility = View.GONE
                llSingleImage.visibility = View.VISIBLE
                hintText.text = getString(R.string.str_hug_single_tip)
                exampleHelper.setExampleType(ExampleType.SINGLE)
                exampleType = ExampleType.SINGLE
                exampleText = getString(R.string.str_hug_example_single)
            }
        }
        // The help dialog opens automatically only while the stored flag is set, and the flag is
        // cleared right after.
        if (AppSpConfig.isShowHugHelp()) {
            helpDialogManager.show(exampleType!!, exampleText!!)
            AppSpConfig.setShowHugHelp(false)
        }
    }

    // Tab with the two image cards
    private fun switchToDuoMode(panel: EditPanelBinding, view: View) {
        // Fades the ratio list out over 300 ms and then makes it INVISIBLE, so the layout space
        // stays reserved.
        view.isSelected = true
        panel.frameOne.isSelected = false
        updateTabStyles(true, false)
        panel.cardOne.visibility = View.VISIBLE
        panel.cardTwo.visibility = View.VISIBLE
        panel.cardSolo.visibility = View.GONE
        binding.clImages.layoutParams.height = R.dimen.image_card_height.toDimen<Int>()
        binding.clImages.requestLayout()
        if (panel.duoRatioListRv.visibility == View.VISIBLE) {
            panel.duoRatioListRv.alpha = 1f
            panel.duoRatioListRv.animate().alpha(0f).apply {
                duration = 300
                interpolator = AccelerateInterpolator()
                withEndAction {
                    panel.duoRatioListRv.visibility = View.INVISIBLE
                }
                start()
            }
        }
        updateContinueState()
        exampleHelper.setExampleType(ExampleType.SOLO)
        exampleType = ExampleType.SOLO
        exampleText = getString(R.string.str_hug_example_duo)
    }

    // Tab with the single image card and the ratio list
    private fun switchToSoloMode(panel: EditPanelBinding, view: View) {
        // Makes the ratio list visible at zero alpha first so the fade-in starts from transparent.
        view.isSelected = true
        panel.iconFour.isSelected = false
        updateTabStyles(false, true)
        panel.cardOne.visibility = View.GONE
        panel.cardTwo.visibility = View.GONE
        panel.cardSolo.visibility = View.VISIBLE
        binding.clImages.layoutParams.height = R.dimen.image_card_height.toDimen<Int>()
        binding.clImages.requestLayout()
        panel.duoRatioListRv.alpha = 0f
        panel.duoRatioListRv.visibility = View.VISIBLE
        panel.duoRatioListRv.animate().alpha(1f).apply {
            duration = 300
            interpolator = AccelerateInterpolator()
            start()
        }
        updateContinueState()
        exampleHelper.setExampleType(ExampleType.DUO)
        exampleType = ExampleType.DUO
        exampleText = getString(R.string.str_hug_example_duo)
    }

    /**
     * VIP users proceed at once; others must finish a reward ad, and only then is a use recorded
     * and the flow continued.
     */
    internal fun jumpToNextStep() {
        Logger.debug(logTag, "jump. image=$imagePath")
        if (!AppSpConfig.isVip(false)) {
            showRewardAd {
                consumeFreeTimesAndProceed()
            }
        } else {
            proceedRunnable.run()
        }
    }

    private fun consumeFreeTimesAndProceed() {
        freeTimesCounter.recordUsage()
        proceedRunnable.run()
    }

    /**
     * Records the target slot before the album opens, because onActivityResult uses
     * pendingImageIndex to place the result.
     */
    private fun pickImage(index: Int) {
        this.pendingImageIndex = index
        AlbumNavigator.openAlbum(
            AlbumReplaceData(0, true, 0, 1, false, false, -1),
            this,
            REQUEST_CODE_ALBUM,
            template = templateItem
        )
    }

    /**
     * Single mode only: downloads the template's last frame through Glide on the IO dispatcher,
     * completing lastFrameDeferred with the file path or null. Without a URL, noLastFrame is set
     * and the deferred completes with null immediately.
     */
    private fun loadLastFrame() {
        if (isSingleImage()) {
            if (templateItem.getLastFrameUrl().isNotEmpty()) {
                scope.launch(Dispatchers.IO) {
                    var i = 0
                    // Up to three tries; leaving the loop after three failures, cancellation or
                    // destruction completes the deferred with null, so the await in toContinue
                    // does not wait forever in single mode.
                    while (isActive && !isActivityDestroyed() && i < 3) {
                        try {
                            val file = Glide.with(this@AiPhotoVideoHugActivity).asFile()
                                .load(templateItem.getLastFrameUrl()).submit().get()
                            if (file != null && file.exists()) {
                                lastFrameDeferred.complete(file.absolutePath)
                                Logger.debug(logTag, "The last frame available: ${file.absolutePath}")
                                return@launch
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        i++
                    }
                    lastFrameDeferred.complete(null)
                    Logger.info(logTag, "The last frame download failure!")
                }
            } else {
                noLastFrame = true
                Logger.info(logTag, "No last frame configure!")
                lastFrameDeferred.complete(null)
            }
        }
    }

    /**
     * On a successful download the file is fed into slot 3 on the main thread as if the user had
     * picked it; failures only print the stack trace and leave the slot empty.
     */
    private fun loadPresetImage() {
        val url = templateItem?.let { it.getPresetUrl() }
        Logger.debug(logTag, "preset image url: $url")
        if (!url.isNullOrEmpty()) {
            scope.launch(Dispatchers.IO) {
                try {
                    val file = Glide.with(this@AiPhotoVideoHugActivity).asFile().load(url).submit().get()
                    if (file.exists()) {
                        Logger.debug(logTag, "preset cached image: ${file.absolutePath}")
                        withContext(Dispatchers.Main) {
                            pendingImageIndex = 3
                            onImageSelected(file.absolutePath)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Confirm opens the subscribe page and the other callbacks do nothing; the button texts and
     * image are set after show().
     */
    private fun showLimitDialog() {
        val content = getString(R.string.str_hug_max_limited_des)
        val dialog = ContentDialog2(content, "120", this, "121")
        dialog.listener = (object : BaseAdDialog.AdDialogListener {
            override fun onConfirm() {
                openSubscribePage()
            }

            override fun onCancel() {}

            override fun onExtraAction() {}

            override fun onDismiss() {}
        })
        EventTracker.logEvent("aivideo_limitedpop_show")
        dialog.show()
        dialog.setCancelText(getString(R.string.edit_dialog_ok))
        dialog.setImageResId(R.drawable.ic_dialog_hug_pro)
        dialog.setPositiveText(getString(R.string.str_hug_get_pro))
    }

    /**
     * Stores the path in the pending slot, then either shows the duo preview or builds a crop view
     * for slots 3 and 4. The first time both duo images exist, or the first time a croppable slot
     * is filled, the hint expand animation runs.
     */
    internal fun onImageSelected(path: String) {
        // Indexes 1 and 2 are the duo images, 3 and 4 the croppable single images
        val isFirst = pendingImageIndex < 3

        // Index 0 means no slot is waiting, so the result is dropped.
        if (pendingImageIndex > 0) {
            imagePaths.put(pendingImageIndex, path)
            // A pick in slot 3 or 4 leaves it as it is.
            if (isFirst) firstPick = true
            selectedMarks[pendingImageIndex]?.visibility = View.VISIBLE
        } else {
            return
        }

        if (isFirst) {
            Glide.with(this).load(imagePaths[pendingImageIndex]).into(previewViews[pendingImageIndex])
            duoMarks[pendingImageIndex]?.visibility = View.VISIBLE

            if (!hintShown && !imagePaths[1].isNullOrEmpty() && !imagePaths[2].isNullOrEmpty()) {
                showHintThen()
            }
        } else {
            // On the first croppable pick the crop view is built only after the expand animation
            // ends, once the card has its final size.
            if (!hintShown && (!imagePaths[3].isNullOrEmpty() || !imagePaths[4].isNullOrEmpty())) {
                showHintThen {
                    applyImagePath(path)
                }
            } else {
                applyImagePath(path)
            }
        }
    }

    /**
     * Decodes with 1024 by 1024 bounds; a failed decode shows the failure toast and leaves the
     * earlier crop view in place.
     */
    private fun applyImagePath(path: String) {
        slotBadges[pendingImageIndex]?.visibility = View.VISIBLE
        val bitmap = BitmapUtils.decodeFile(path, 1024, 1024)
        if (bitmap != null) {
            inflateCropView(cropContainers[pendingImageIndex], bitmap)
        } else {
            ToastUtil.show(this, getString(R.string.str_generate_failed))
        }
    }

    /**
     * Expands the bottom space, then reveals the banner icon, marks the hint as shown and runs
     * onDone.
     */
    private fun showHintThen(onDone: Runnable? = null) {
        binding.run {
            showWithAnimation {
                bannerIcon.visibility = View.VISIBLE
                hintShown = true

                onDone?.run()
            }
        }
    }

    /**
     * Slots without an image do nothing.
     */
    private fun showImagePreview(index: Int) {
        val path = imagePaths[index] ?: ""
        if (path.isNotEmpty()) {
            imagePreviewView.showImage(supportFragmentManager, path)
        }
    }

    /**
     * imagePath is cleared before the result is checked, so a failed crop never leaves an older
     * path to be sent on.
     */
    internal fun processSingle() {
        scope.launch {
            val path = crop()
            Logger.debug(logTag, "The cropped image4=$path")
            imagePath = ""
            if (path.isNullOrEmpty()) {
                ToastUtil.show(this@AiPhotoVideoHugActivity, getString(R.string.str_generate_failed))
                return@launch
            }
            imagePath = path
            jumpToNextStep()
        }
    }

    // Maps a rect of the bitmap onto the crop window edges of the crop view
    private fun applyCropRect(rect: RectF) {
        // Scales bitmap pixels to view pixels: if the bitmap is 1000 px wide and its on-screen
        // rect 500 px, widthScale is 2, so a rect left of 200 becomes 100 plus the content rect's
        // left offset. Nothing happens when no crop view has been built.
        val bitmap = bitmapProvider?.invoke() ?: return
        val lineWidth = CropPaints.borderPaint(this).strokeWidth;
        val contentRect = CropRects.bitmapRect(bitmap, cropView, lineWidth);
        val widthScale = bitmap.width * 1.0f / contentRect.width()
        val heightScale = bitmap.height * 1.0f / contentRect.height()
        val cropWidth = rect.width() / widthScale;
        val cropHeight = rect.height() / heightScale;
        val left = rect.left / widthScale + contentRect.left
        val top = rect.top / heightScale + contentRect.top
        val right = left + cropWidth
        val bottom = top + cropHeight

        Edge.LEFT.setCoordinate(left)
        Edge.TOP.setCoordinate(top)
        Edge.RIGHT.setCoordinate(right)
        Edge.BOTTOM.setCoordinate(bottom)
    }

    /**
     * Captures the current edge coordinates in a Runnable, since the Edge values are shared and
     * may change while the fullscreen cropper is open.
     */
    private fun saveCropEdges() {
        val left = Edge.LEFT.getCoordinate()
        val top = Edge.TOP.getCoordinate()
        val right = Edge.RIGHT.getCoordinate()
        val bottom = Edge.BOTTOM.getCoordinate()
        pendingCropRestore = Runnable { restoreCropEdges(left, top, right, bottom) }
    }

    private fun restoreCropEdges(left: Float, top: Float, right: Float, bottom: Float) {
        Edge.LEFT.setCoordinate(left)
        Edge.TOP.setCoordinate(top)
        Edge.RIGHT.setCoordinate(right)
        Edge.BOTTOM.setCoordinate(bottom)
    }

    /**
     * Album results are recognized by the extra, not by the request code, and any album result
     * goes to pendingImageIndex. A crop result applies its rect and drops the snapshot, while a
     * cancelled crop restores the saved edges.
     */
    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("key_gallery_rp_data")) {
                val picturePath = data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")?.path
                Logger.debug(logTag, picturePath)
                if (!picturePath.isNullOrEmpty()) {
                    onImageSelected(picturePath)
                }
            } else if (requestCode == REQUEST_CODE_CROP) {
                val rect = data?.getParcelableExtra<RectF>("key_crop_image_rect")
                if (rect != null && !rect.isEmpty) {
                    applyCropRect(rect)
                }
                pendingCropRestore = null
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_CODE_CROP) {
            pendingCropRestore?.run()
            pendingCropRestore = null
        }
    }

    /**
     * Request codes that match results in onActivityResult to the album and the fullscreen
     * cropper.
     */
    companion object {
        private const val REQUEST_CODE_CROP = 213
        private const val REQUEST_CODE_ALBUM = 576
    }
}

/**
 * Int reads a pixel offset, which truncates the dimension; Float reads the exact dimension from
 * the application resources.
 */
private inline fun <reified T> Int.toDimen(): T = when (T::class) {
    Int::class -> AppContext.get().resources.getDimensionPixelOffset(this) as T
    Float::class -> AppContext.get().resources.getDimension(this) as T
    else -> this as T
}
