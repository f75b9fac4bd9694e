/*
 * Runs the screen where a user fills the photo slots of a video template, sets each crop to an
 * aspect ratio, and is then routed to the face-combine task page. onCreate reads the template,
 * starts the last-frame download in single mode and builds the views in initViews, which stores
 * slot views in SparseArrays keyed 1 to 4. Album and full-screen crop results come back through
 * onActivityResult. That method relies on pendingImageIndex, set just before leaving, to tell
 * setPicked which slot to fill. The continue button either shows the limit dialog or runs
 * onClickRatio, which crops on the IO dispatcher, waits for the last frame, and for non-VIP users
 * plays a reward ad and counts the use before navigating. Crop state lives in the Edge enum
 * singletons, so it is shared, and it is saved before the full-screen crop and restored if that
 * screen is cancelled.
 */
package com.cydelor.edit.aiphoto

import app.edit.adapter.ExampleAdapter
import app.edit.adapter.LabelSelectorAdapter
import app.album.AlbumNavigator
import app.album.AlbumReplaceData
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
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.BaseAdDialog
import com.cydelor.base.dialog.ImagePreviewDialog
import com.cydelor.home.main.adapter.displayName
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.engine.createOffsetDecoration
import com.cydelor.base.engine.withAlpha
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.edit.R
import com.cydelor.edit.StringRes
import com.cydelor.edit.adapter.ExampleType
import com.cydelor.editor.crop.cropwindow.edge.Edge
import croputil.CropPaints
import croputil.CropRects
import crop.CropImageView
import app.effect.ImageRatio
import app.effect.toIdentifier
import androidx.core.view.doOnLayout
import com.cydelor.base.dialog.ContentDialog2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.billing.BlockKeyProvider
import toast.ToastUtil
import app.tracking2.EventTracker
import ui.binding.EditPanelBinding
import java.util.ArrayList
import kotlin.coroutines.resume

/**
 * Overrides logTag and adPlacement from the reward-ad base class and returns a fixed route string
 * from getKey for BlockKeyProvider.
 */
class AiPhotographEditActivity : AiPhotoRewardAdActivity(), BlockKeyProvider {
    private val pageTag = "AiPhotoVideoHugPage"
    private val adScene = "39"

    override val logTag: String get() = pageTag

    override val adPlacement: String get() = adScene

    override fun getKey(): String = "/edit/aiphoto_ai_video_hug"

    /**
     * Stays null only when the intent lacks the extra, and onCreate finishes in that case, so the
     * rest of the class dereferences it with !!.
     */
    private var template: TemplateItem? = null

    private val binding by lazy { EditPanelBinding.inflate(layoutInflater) }
    /**
     * Both this and helpDesc are set by every layout branch of initViews; in multi mode this
     * happens through the performClick into onClickDuoFirst. onClickHelp and the first-run guide
     * dereference both with !!.
     */
    private var exampleType: ExampleType? = null
    private var helpDesc: String? = null
    private lateinit var helpDialogManager: AiPhotoHelpDialogManager
    private val exampleAdapter = ExampleAdapter()

    /**
     * Holds picked file paths by slot: 1 and 2 are thumbnail slots, 3 and 4 are crop slots.
     * refreshEnabled enables the button from slot 4 in single mode and from slots 1 and 2 in multi
     * mode.
     */
    internal val pickedImages = SparseArray<String>()
    /**
     * Free-use counter for non-VIP users: refreshEnabled reads remainingCount, and recordUsage
     * runs only after a reward ad finishes.
     */
    private val freeTimes = DailyHugQuota()

    private val cropPaths = SparseArray<String>()
    /**
     * Slot views keyed like pickedImages: imageViews and cardSpaces hold slots 1 and 2,
     * cropContainers and cardTexts hold slots 3 and 4, and cardImages holds all four.
     */
    private val imageViews = SparseArray<ImageView>()
    private val cropContainers = SparseArray<FrameLayout>()
    private val cardImages = SparseArray<View>()
    private val cardSpaces = SparseArray<View>()
    private val cardTexts = SparseArray<View>()
    /**
     * Built once and reused for every preview.
     */
    private val imagePreviewView by lazy { ImagePreviewDialog() }
    private val stitch by lazy { StitchAlgorithm(this) }
    private var canAddMore = true

    /**
     * Written by replaceImage and openCropForIndex before they leave the screen, and read by
     * setPicked when the result returns; 0 means no slot, and setPicked then does nothing.
     */
    internal var pendingImageIndex = 0
    /**
     * Path of the cropped output file; restoreAction always puts it first in the list it sends.
     */
    private var croppedImagePath: String? = null
    /**
     * Last-frame file path, cleared at the start of every continue click so a stale frame is never
     * appended.
     */
    internal var secondImagePath: String? = null
    /**
     * Main-thread scope for crops and downloads, cancelled in onDestroy.
     */
    private val scope = MainScope()
    /**
     * The crop view currently shown; its tag holds the source bitmap, which is recycled when the
     * view is replaced.
     */
    private var cropView: CropImageView? = null
    /**
     * Returns the bitmap behind the current crop view; applyCropRect needs it to map rectangles.
     */
    private var callback: (() -> Bitmap?)? = null
    /**
     * Rebuilt on each ratio selection and run on the IO dispatcher by crop(); when null, crop()
     * yields null.
     */
    internal var cropTask: (() -> String?)? = null
    /**
     * Links the ratio list to whichever crop view exists now; it is null until inflateCropView
     * runs.
     */
    private var onRatioSelected: ((ImageRatio) -> Unit)? = null
    private var ratio: ImageRatio? = null
    /**
     * Snapshot of the Edge coordinates taken when the full-screen crop opens; it is run on cancel
     * and dropped on success.
     */
    private var restoreRunnable: Runnable? = null
    /**
     * Gap in pixels between the top bar and the bottom panel, measured after the first layout.
     */
    private var statusSpace: Int = 0
    /**
     * Becomes true once the card-in animation has run, so later picks skip the animation.
     */
    private var singleFlag = false

    // set when the template has no last frame configured
    private var noLastFrame = false

    /**
     * Each Pair is stored as height then width, so "9:16" holds Pair(16, 9). inflateCropView swaps
     * the pair back for setAspectRatio and uses first/second to scale the output height. For 9:16
     * that gives 16 * 200 / 9 = 355 pixels tall for a 200-pixel-wide crop.
     */
    private val ratioAdapter by lazy {
        LabelSelectorAdapter(
            listOf(
                ImageRatio(
                    "9:16",
                    R.drawable.ic_ratio_9_16,
                    Pair(16, 9)
                ),
                ImageRatio(
                    "3:4",
                    R.drawable.ic_ratio_3_4,
                    Pair(4, 3)
                ),
                ImageRatio(
                    "1:1",
                    R.drawable.ic_ratio_1_1,
                    Pair(10, 10)
                ),
                ImageRatio(
                    "4:3",
                    R.drawable.ic_ratio_4_3,
                    Pair(3, 4)
                ),
                ImageRatio(
                    "16:9",
                    R.drawable.ic_ratio_16_9,
                    Pair(9, 16)
                )
            )
        ).apply {
            // Stores the choice even when no crop view exists yet, so inflateCropView can apply it
            // once a crop view is built.
            setOnItemSelectedListener {
                ratio = it
                onRatioSelected?.invoke(it)
            }
        }
    }
    /**
     * Completed by loadLastFrame with a path or null, and only in single mode. launchContinue,
     * also reached only in single mode, suspends on it.
     */
    internal val lastFrameDeferred = CompletableDeferred<String?>()

    companion object

    /**
     * Click throttling through ClickUtils keeps a double tap from stacking two limit dialogs.
     */
    private val showLimited = View.OnClickListener {
        if (ClickUtils.canClick()) {
            showLimitDialog()
        }
    }
    private val toContinue = View.OnClickListener { onClickRatio(it) }

    /**
     * Builds a list of one or two paths: the cropped image first, then the last frame only when
     * one was downloaded.
     */
    private val restoreAction = Runnable {
        val imagePaths = ArrayList<String>()
        imagePaths.add(croppedImagePath.toString())
        val second = secondImagePath
        if (!second.isNullOrEmpty()) {
            imagePaths.add(second)
        }
        postFaceCombine(imagePaths)
    }

    // resolves a dimension resource to pixels
    private fun dimensionPx(id: Int): Int =
        AppContext.get().resources.getDimensionPixelOffset(id)

    /**
     * Animates the bottom spacer of the active layout from its base height to base plus expand
     * when showing, or back when hiding, over 450 ms. With progress 0.5 and an expand of 100 px,
     * the spacer is base + 50. The card height is held fixed, and the runnable runs when the
     * animation ends.
     */
    private fun toggle(show: Boolean, runnable: Runnable?) {
        val cardHeight: Int
        val parent: View
        val card: View
        val bottom: View
        if (isSingleMode()) {
            cardHeight = dimensionPx(R.dimen.image_card_height)
            parent = binding.llSingleImage
            card = binding.flSingleImage
            bottom = binding.singleBottomSpace
        } else if (isMultiMode()) {
            cardHeight = if (binding.frameOne.isSelected) {
                dimensionPx(R.dimen.image_card_height)
            } else {
                dimensionPx(R.dimen.image_card_height)
            }
            parent = binding.clImages
            card = binding.clImages
            bottom = binding.multiBottomSpace
        } else {
            cardHeight = dimensionPx(R.dimen.image_card_height)
            parent = binding.llSingleImage
            card = binding.flSingleImage
            bottom = binding.singleBottomSpace
        }
        val bottomHeight = dimensionPx(R.dimen.bottom_space_base)
        val bottomExpand = dimensionPx(R.dimen.bottom_space_expand)
        val animator =
            if (show) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
        animator.apply {
            duration = 450
            addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                card.layoutParams.height = cardHeight
                (bottom as Space).layoutParams.height = bottomHeight + (progress * bottomExpand).toInt()
                parent.requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // onAnimationEnd also fires after a cancel, so the follow-up still runs.
                    runnable?.run()
                }
            })
            start()
        }
    }

    /**
     * Picks the continue listener: VIP users, or users with free uses left, go to onClickRatio,
     * and others get the limit dialog. It then enables the button only when the slots required by
     * the mode hold paths. It is called from onResume and onClickDuoFirst, so quota changes made
     * on other screens take effect on return.
     */
    private fun refreshEnabled() {
        if (!AppPreferences.isVipOrDebug(false)) {
            val remain = freeTimes.remainingCount()
            Logger.debug(pageTag, "freeTimes remain: $remain")
            if (remain > 0) {
                binding.panelFrame.setOnClickListener(toContinue)
            } else {
                binding.panelFrame.setOnClickListener(showLimited)
            }
            binding.iconSeven.visibility = View.VISIBLE
        } else {
            binding.panelFrame.setOnClickListener(toContinue)
            binding.iconSeven.visibility = View.GONE
        }
        if (isSingleMode()) {
            binding.panelFrame.isEnabled = !pickedImages[4].isNullOrEmpty()
        } else if (isMultiMode()) {
            binding.panelFrame.isEnabled = !pickedImages[1].isNullOrEmpty() && !pickedImages[2].isNullOrEmpty()
        } else {
            binding.panelFrame.isEnabled = !pickedImages[4].isNullOrEmpty()
        }
    }

    /**
     * Attaches the shared ratio adapter in a horizontal layout. The first item gets the edge inset
     * on its left, later items get the gap, and the last item also gets the edge on its right.
     * With five items, position 0 has left = edge and position 4 has left = gap and right = edge.
     */
    private fun decorate(recycler: RecyclerView) {
        recycler.adapter = ratioAdapter
        recycler.layoutManager = FixBugLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val spacing = dimensionPx(R.dimen.ratio_item_gap)
        val edge = dimensionPx(R.dimen.ratio_item_edge)
        recycler.addItemDecoration(
            recycler.createOffsetDecoration { outRect: Rect, position: Int ->
                val last = (recycler.adapter?.itemCount ?: 0) - 1
                outRect.left = if (position == 0) edge else spacing
                outRect.right = if (position == last) edge else 0
            }
        )
    }

    /**
     * Maps the template's ratioType codes to adapter labels, and any unlisted code maps to "16:9".
     * initViews uses it in single mode to preselect the matching adapter item.
     */
    private fun currentRatio(): String {
        if (noLastFrame) {
            return ratioAdapter.getItems()[0].ratio
        }
        return when (template!!.ratioType) {
            0 -> "9:16"
            3 -> "1:1"
            4 -> "4:3"
            5 -> "3:4"
            else -> "16:9"
        }
    }

    /**
     * Closes the loading dialog and releases the ad before routing. It forwards the paths, the
     * template and the incoming key_aigc_or_face_trace extra to the face-combine page.
     */
    private fun postFaceCombine(imagePaths: ArrayList<String>) {
        dismissLoadingDialog()
        releaseAd()
        val postCard = ArouterHolder.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "AIVideo")
            .withStringArrayList("intent_photo_path", imagePaths)
            .withParcelable("key_mv_entry_info", template)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
        RouteNavigator.navigate(postCard, this)
    }

    /**
     * Replaces the crop view in a container. Moving and zooming are turned off, so the selection
     * changes only through the full-screen crop and applyCropRect. The current ratio is applied at
     * once, so cropTask is ready whenever a ratio already exists.
     */
    private fun inflateCropView(container: FrameLayout, croppied: Bitmap) {
        // release the previous bitmap
        cropView?.let { crop ->
            val parent = crop.parent as ViewGroup?
            if (parent != null) {
                // Removing the old view before recycling its tagged bitmap keeps the recycled
                // bitmap from being drawn again.
                parent.removeAllViews()
                (crop.tag as Bitmap?)?.recycle()
                crop.tag = null
            }
        }

        val view = CropImageView(this)
        view.setImageBitmap(croppied)
        view.tag = croppied
        view.setGuidelines(0)
        val color = view.resources.getColor(R.color.crop_mask)
        view.setCropMaskBackgroundColor(color)
        view.setOverlayBackground(color.withAlpha(0.75f))
        view.setSizeTextVisible(false)
        view.setMoveEnabled(false)
        view.setZoomEnabled(false)

        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        container.removeAllViews()
        container.addView(view, params)

        val onSelected: (ImageRatio) -> Unit = { item ->
            view.setAspectRatio(item.size.second, item.size.first)
            cropTask = { cropToFilePath(view, croppied, 200, item.size.first * 200 / item.size.second) }
        }
        onRatioSelected = onSelected
        // With no ratio yet, cropTask keeps its previous value until the user picks one.
        ratio?.let { onSelected(it) }
        callback = { croppied }
        cropView = view
    }

    /**
     * Needs a non-null template and must run after loadLastFrame, because currentRatio and the
     * single-mode ratio list read noLastFrame. It registers the slot views by key, wires their
     * clicks, then lays out one of three mode branches.
     */
    private fun initViews() {
        helpDialogManager = AiPhotoHelpDialogManager(this)
        binding.run {
            val defaultHeight = Const.STATUS_HEIGHT_DEFAULT
            // Uses the notch-aware status bar height unless it equals the stored default.
            if (defaultHeight == null || statusBarHeightNotch != defaultHeight) {
                toolbarLayout.layoutParams.height = statusBarHeightNotch
            }
            // Top and bottom are valid only after layout, so the measurement waits for it.
            root.doOnLayout {
                checkStatusSpace(binding)
            }
            // The back icon is wired to onClickDownload, which finishes the activity.
            ivBack.applyPressScale().setOnClickListener { onClickDownload(it) }
            captionText.text = template!!.displayName()
            bannerIcon.setOnClickListener { onClickHelp(it) }

            imageViews.put(1, ivImage1)
            imageViews.put(2, ivImage2)
            cardSpaces.put(1, ivPreview1)
            cardSpaces.put(2, ivPreview2)
            cropContainers.put(3, flCrop3)
            cropContainers.put(4, flCrop4)
            cardTexts.put(3, ivCrop3)
            cardTexts.put(4, ivCrop4)
            cardImages.put(1, ivReplace1)
            cardImages.put(2, ivReplace2)
            cardImages.put(3, ivReplace3)
            cardImages.put(4, ivReplace4)

            // Reading each key into a local before the listener is set binds each listener to its
            // own slot number.
            for (i in 0 until cardImages.size()) {
                val tag = cardImages.keyAt(i)
                cardImages.valueAt(i).applyPressScale().setOnClickListener { onClickCardImage(tag, it) }
            }
            for (i in 0 until cardSpaces.size()) {
                val tag = cardSpaces.keyAt(i)
                cardSpaces.valueAt(i).applyPressScale().setOnClickListener { onClickCardSpace(tag, it) }
            }
            for (i in 0 until cardTexts.size()) {
                val tag = cardTexts.keyAt(i)
                cardTexts.valueAt(i).applyPressScale().setOnClickListener { onClickCardText(tag, it) }
            }
            // Indices 0 and 1 become slots 1 and 2 in onClickCard.
            listOf(cardOne, cardTwo).forEachIndexed { index, card ->
                card.setOnClickListener {
                    onClickCard(index, it)
                }
                card.layoutParams.width = dimensionPx(R.dimen.duo_card_width)
            }
            for (i in 0 until cropContainers.size()) {
                val tag = cropContainers.keyAt(i)
                cropContainers.valueAt(i).applyPressScale().setOnClickListener { onClickContainer(tag, it) }
            }

            // Single mode looks up the template's ratio by label and gets null when no label
            // matches; other modes take whatever the adapter has selected.
            ratio = if (isSingleMode()) {
                ratioAdapter.getItems().firstOrNull { it.ratio == currentRatio() }
            } else {
                ratioAdapter.getSelectedItem()
            }

            if (isSingleMode()) {
                singleBottomSpace.visibility = View.VISIBLE
                if (!noLastFrame) {
                    // INVISIBLE keeps the list's space while the template with a last frame fixes
                    // the ratio.
                    ratioListRvSingle.visibility = View.INVISIBLE
                } else {
                    ratioListRvSingle.visibility = View.VISIBLE
                    decorate(ratioListRvSingle)
                }
                flSingleImage.layoutParams.height = dimensionPx(R.dimen.image_card_height)
                singleBottomSpace.layoutParams.height = dimensionPx(R.dimen.bottom_space_base)
                flSingleImage.requestLayout()
                separatorView.visibility = View.GONE
                llSingleImage.visibility = View.VISIBLE
                hintText.text = getString(R.string.str_hug_single_tip)
                exampleAdapter.setExampleType(ExampleType.SINGLE)
                exampleType = ExampleType.SINGLE
                helpDesc = getString(R.string.str_hug_example_single)

            } else if (isMultiMode()) {
                clImages.layoutParams.height = dimensionPx(R.dimen.image_card_height)
                multiBottomSpace.layoutParams.height = dimensionPx(R.dimen.bottom_space_base)
                clImages.requestLayout()
                // Starts the preset download for slot 1 before the solo layout is applied.
                loadPresetImage()

                decorate(duoRatioListRv)
                separatorView.visibility = View.VISIBLE
                llSingleImage.visibility = View.GONE
                iconFour.setOnClickListener { onClickDuoFirst(it) }
                frameOne.setOnClickListener { onClickDuoSecond(it) }
                // Runs onClickDuoFirst synchronously so the solo state, example type and help text
                // are set before the guide check below.
                iconFour.performClick()
                frameOne.visibility = View.GONE

            } else {
                ratioListRvSingle.visibility = View.VISIBLE
                decorate(ratioListRvSingle)
                flSingleImage.layoutParams.height = dimensionPx(R.dimen.image_card_height)
                singleBottomSpace.layoutParams.height = dimensionPx(R.dimen.bottom_space_base)
                flSingleImage.requestLayout()
                separatorView.visibility = View.GONE
                llSingleImage.visibility = View.VISIBLE
                hintText.text = getString(R.string.str_hug_single_tip)
                exampleAdapter.setExampleType(ExampleType.SINGLE)
                exampleType = ExampleType.SINGLE
                helpDesc = getString(R.string.str_hug_example_single)
            }

            // The guide appears once; clearing the preference stops it on later visits.
            if (AppPreferences.isShowEffectGuide) {
                helpDialogManager.show(exampleType!!, helpDesc!!)
                AppPreferences.setShowEffectGuide(false)
            }
        }
    }

    /**
     * Every mode branch tests this before isMultiMode, so single mode wins when both hold;
     * templates matching neither take the crop-slot path.
     */
    private fun isSingleMode(): Boolean = template.isFrameAiVideo()

    private fun isMultiMode(): Boolean = template.getSupportMultiImages()

    private fun checkStatusSpace(binding: EditPanelBinding) {
        statusSpace = binding.bottomPanel.top - binding.topBar.bottom
        Logger.debug(pageTag, "Space: $statusSpace")
    }

    /**
     * Runs cropTask on the IO dispatcher through a child coroutine of scope and resumes with its
     * path. The result is null when no cropTask exists or the crop yields none.
     */
    private suspend fun crop(): String? = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { }
        scope.launch {
            val path = withContext(Dispatchers.IO) { cropTask?.invoke() }
            continuation.resume(path)
        }
    }

    /**
     * Edge entries are enum singletons, so their coordinates are shared state. The values are
     * copied here so a cancelled full-screen crop can put them back.
     */
    private fun captureEdges() {
        val left = Edge.LEFT.coordinate
        val top = Edge.TOP.coordinate
        val right = Edge.RIGHT.coordinate
        val bottom = Edge.BOTTOM.coordinate

        restoreRunnable = Runnable {
            Edge.LEFT.coordinate = left
            Edge.TOP.coordinate = top
            Edge.RIGHT.coordinate = right
            Edge.BOTTOM.coordinate = bottom
        }
    }

    /**
     * Downloads the template's preset image to a file through Glide on the IO dispatcher and
     * places it in slot 1. Failures are only printed, which leaves the slot empty.
     */
    private fun loadPresetImage() {
        val presetUrl = template?.let { it.getPresetUrl() }
        Logger.debug(pageTag, "preset image url: $presetUrl")
        if (!presetUrl.isNullOrEmpty()) {
            scope.launch(Dispatchers.IO) {
                try {
                    val file = Glide.with(this@AiPhotographEditActivity).asFile().load(presetUrl).submit().get()
                    if (file.exists()) {
                        Logger.debug(pageTag, "preset cached image: ${file.absolutePath}")
                        withContext(Dispatchers.Main) {
                            // setPicked reads pendingImageIndex, so it is pointed at slot 1 for
                            // this call and restored afterwards. This keeps an album pick started
                            // meanwhile from landing in the wrong slot.
                            val previousIndex = pendingImageIndex
                            pendingImageIndex = 1
                            setPicked(file.absolutePath)
                            pendingImageIndex = previousIndex
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Tags the subscribe page with "ai_video_" plus the template identifier, or with an empty
     * suffix when there is no template.
     */
    private fun openSubscribe() {
        val builder = ArouterHolder.getInstance().build("/other/subscribe")
            .withString(
                "open_from",
                "ai_video_${template?.let { TemplateIdentifier.getIdentifier(it) } ?: ""}"
            )
        RouteNavigator.navigate(builder, this)
    }

    /**
     * Only confirm does anything: it opens the subscribe page. The texts and image are set after
     * show().
     */
    private fun showLimitDialog() {
        val msg = getString(R.string.str_hug_max_limited_des)
        val dialog = ContentDialog2(msg, "120", this, "121")
        dialog.listener = object : BaseAdDialog.AdDialogListener {
            override fun onConfirm() {
                openSubscribe()
            }

            override fun onCancel() {}

            override fun onExtraAction() {}

            override fun onDismiss() {}
        }
        EventTracker.logEvent("aivideo_limitedpop_show")
        dialog.show()
        dialog.setCancelText(getString(R.string.edit_dialog_ok))
        dialog.setImageResId(R.drawable.ic_dialog_hug_pro)
        dialog.setPositiveText(getString(R.string.str_hug_get_pro))
    }

    /**
     * Stores the path in the pending slot. Slots 1 and 2 load a thumbnail, and once both are
     * filled they play the card animation the first time. Higher slots build a crop view. The path
     * is stored before the check, so a first pick into slot 3 or 4 always takes the animated
     * route, and picks after singleFlag turns true crop at once.
     */
    internal fun setPicked(path: String) {
        val index = pendingImageIndex
        val addMode = index < 3
        if (index > 0) {
            pickedImages.put(index, path)
            this@AiPhotographEditActivity.canAddMore = addMode
            cardImages.get(pendingImageIndex)?.visibility = View.VISIBLE
            if (addMode) {
                Glide.with(this).load(pickedImages[pendingImageIndex]).into(imageViews.get(pendingImageIndex))
                cardSpaces.get(pendingImageIndex)?.visibility = View.VISIBLE
                if (!singleFlag) {
                    if (!pickedImages[1].isNullOrEmpty() && !pickedImages[2].isNullOrEmpty()) {
                        toggleCardShow()
                    }
                }
            } else {
                if (!singleFlag && (!pickedImages[3].isNullOrEmpty() || !pickedImages[4].isNullOrEmpty())) {
                    showCropAfterAnimation(path)
                } else {
                    showCropDirect(path)
                }
            }
        }
    }

    /**
     * After the animation, it shows the help banner, marks the animation as done through
     * singleFlag, then runs the follow-up.
     */
    private fun toggleCardShow(runnable: Runnable? = null) {
        binding.run {
            animateCardIn {
                bannerIcon.visibility = View.VISIBLE
                singleFlag = true
                runnable?.run()
            }
        }
    }

    private fun animateCardIn(runnable: Runnable) {
        toggle(true, runnable)
    }

    private fun showCropAfterAnimation(path: String) {
        toggleCardShow { showCropDirect(path) }
    }

    /**
     * Reveals the slot's crop label and decodes the file through BitmapUtils with 1024 by 1024. On
     * failure it shows a toast and leaves any earlier crop view in place.
     */
    private fun showCropDirect(path: String) {
        cardTexts.get(pendingImageIndex)?.visibility = View.VISIBLE
        val bitmap = BitmapUtils.decodeFile(path, 1024, 1024)
        if (bitmap != null) {
            val container = cropContainers[pendingImageIndex]
            inflateCropView(container, bitmap)
        } else {
            ToastUtil.show(this, getString(StringRes.imageLoadFailed))
        }
    }

    /**
     * An empty or missing slot does nothing.
     */
    private fun openPreview(index: Int) {
        val path = pickedImages[index] ?: ""
        if (path.isNotEmpty()) {
            getImagePreviewDialog().showImage(supportFragmentManager, path)
        }
    }

    private fun getImagePreviewDialog() = imagePreviewView

    private fun onClickCardImage(tag: Int, it: View) {
        if (ClickUtils.canClick()) {
            replaceImage(tag)
        }
    }

    private fun onClickCardSpace(tag: Int, it: View) {
        if (ClickUtils.canClick()) {
            openPreview(tag)
        }
    }

    private fun onClickCardText(tag: Int, it: View) {
        if (ClickUtils.canClick()) {
            openCropForIndex(tag)
        }
    }

    private fun onClickCard(index: Int, view: View) {
        if (ClickUtils.canClick()) {
            replaceImage(index + 1)
        }
    }

    /**
     * An empty slot opens the album, and a filled one opens the full-screen crop for that slot.
     */
    private fun onClickContainer(tag: Int, view: View) {
        if (ClickUtils.canClick()) {
            if (pickedImages[tag].isNullOrEmpty()) {
                replaceImage(tag)
            } else {
                openCropForIndex(tag)
            }
        }
    }

    /**
     * Switches multi mode to its two-card state. It fades the ratio list out over 300 ms before
     * hiding it, recomputes the continue button, and sets the help content to the SOLO example.
     */
    private fun onClickDuoFirst(it: View) {
        binding.run {
            it.isSelected = true
            frameOne.isSelected = false
            cardOne.visibility = View.VISIBLE
            cardTwo.visibility = View.VISIBLE
            cardSolo.visibility = View.GONE

            clImages.layoutParams.height = dimensionPx(R.dimen.image_card_height)
            clImages.requestLayout()

            if (duoRatioListRv.visibility == View.VISIBLE) {
                duoRatioListRv.apply {
                    alpha = 1f
                    animate().alpha(0f).apply {
                        duration = 300
                        interpolator = AccelerateInterpolator()
                        withEndAction {
                            visibility = View.INVISIBLE
                        }
                        start()
                    }
                }
            }

            refreshEnabled()
            exampleAdapter.setExampleType(ExampleType.SOLO)
            exampleType = ExampleType.SOLO
            helpDesc = getString(R.string.str_hug_example_single)
        }
    }

    private fun onClickDuoSecond(it: View) {
    }

    private fun onClickDownload(it: View) {
        if (ClickUtils.canClick()) {
            finish()
        }
    }

    /**
     * Depends on initViews having set both values.
     */
    private fun onClickHelp(it: View) {
        if (ClickUtils.canClick()) {
            helpDialogManager.show(exampleType!!, helpDesc!!)
        }
    }

    /**
     * After logging and a network check, it branches by mode. Single mode crops and then waits for
     * the last frame. Multi mode sends slots 1 and 2 uncropped. Any other mode crops and sends one
     * image.
     */
    private fun onClickRatio(view: View) {
        if (ClickUtils.canClick()) {
            EventTracker.logEventWithParams(
                "aivideo_template_generate",
                mapOf(
                    "templates" to (template?.let { TemplateIdentifier.getIdentifier(it) } ?: ""),
                    "phototype" to "2"
                )
            )
            val currRatio = ratio?.toIdentifier() ?: ""
            val hashMap = mapOf(
                "ratio" to currRatio
            )
            EventTracker.logEventWithParams("ratio_click", hashMap)
            // 网络检查
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.show(this, getString(R.string.common_network_error))
                return
            }
            // Cleared here so only launchContinue can supply a last frame for this attempt.
            secondImagePath = null
            // 处理合成获得生成路径
            if (isSingleMode()) {
                launchContinue()
            } else if (isMultiMode()) {
                val firstPath = pickedImages[1]
                val secondPath = pickedImages[2]
                if (!firstPath.isNullOrEmpty() && !secondPath.isNullOrEmpty()) {
                    jumpWithImageArray(arrayListOf(firstPath, secondPath))
                } else {
                    ToastUtil.show(this, getString(StringRes.imageLoadFailed))
                }
            } else {
                processSingle()
            }
        }
    }

    /**
     * A failed crop stops with a toast. Otherwise it suspends until the last frame settles; a null
     * result means restoreAction sends only the crop.
     */
    private fun launchContinue() {
        scope.launch {
            val path = crop()
            if (path.isNullOrEmpty()) {
                ToastUtil.show(this@AiPhotographEditActivity, getString(StringRes.imageLoadFailed))
                return@launch
            }
            croppedImagePath = path
            secondImagePath = lastFrameDeferred.await()
            jumpWithImage()
        }
    }

    /**
     * croppedImagePath is reset to empty before the check, so a failed crop leaves no earlier path
     * behind.
     */
    fun processSingle() {
        scope.launch {
            val path = crop()
            Logger.debug(pageTag, "The cropped image4=$path")
            croppedImagePath = ""
            if (path.isNullOrEmpty()) {
                ToastUtil.show(this@AiPhotographEditActivity, getString(StringRes.imageLoadFailed))
            } else {
                croppedImagePath = path
                jumpWithImage()
            }
        }
    }

    /**
     * Non-VIP users go through the reward ad, and the use is counted only in its callback; VIP or
     * debug users navigate at once without counting.
     */
    internal fun jumpWithImage() {
        Logger.debug(pageTag, "jump. image=$croppedImagePath")
        if (!AppPreferences.isVipOrDebug(false)) {
            showRewardAd { jumpAfterAd() }
        } else {
            restoreAction.run()
        }
    }

    private fun jumpAfterAd() {
        freeTimes.recordUsage()
        restoreAction.run()
    }

    /**
     * Same ad and count rule as jumpWithImage, but it sends the given paths directly.
     */
    private fun jumpWithImageArray(imageArray: ArrayList<String>) {
        Logger.debug(pageTag, "jumpWithImageArray. images=$imageArray")
        if (!AppPreferences.isVipOrDebug(false)) {
            showRewardAd {
                freeTimes.recordUsage()
                postFaceCombine(imageArray)
            }
        } else {
            postFaceCombine(imageArray)
        }
    }

    /**
     * The album result is recognised in onActivityResult by its extra, not by this request code,
     * and it lands in the slot recorded here.
     */
    private fun replaceImage(tag: Int) {
        pendingImageIndex = tag
        AlbumNavigator.openAlbum(
            AlbumReplaceData(0, true, 0, 1, false, false, -1),
            this,
            576,
            template = template
        )
    }

    /**
     * Sends the slot's path, the ratio pair and the current crop view's transform rect, so the
     * full-screen crop starts from the present selection. The edge snapshot is taken right after
     * navigating.
     */
    private fun openCropForIndex(i: Int) {
        pendingImageIndex = i
        val builder = ArouterHolder.getInstance().build("/edit/fullscreen_crop")
        builder.withString("key_singlegallery_path", pickedImages[i])
        builder.withSerializable(
            "template_ratio",
            ratio?.size
        )
        builder.withParcelable("key_crop_image_rect", cropView?.transformRectF)
        RouteNavigator.navigateForResult(builder, this, 213)
        captureEdges()
    }

    /**
     * An OK result carrying album data fills the pending slot whatever the request code. An OK
     * crop result applies a non-empty rectangle and discards the snapshot. A cancelled crop
     * restores the edges saved by captureEdges.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("key_gallery_rp_data")) {
                val path = data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")?.path
                Logger.debug(pageTag, path)
                if (!path.isNullOrEmpty()) {
                    setPicked(path)
                }
            } else if (requestCode == 213) {
                val crop = data?.getParcelableExtra<RectF>("key_crop_image_rect")
                if (crop != null && !crop.isEmpty) {
                    applyCropRect(crop)
                }
                restoreRunnable = null
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 213) {
            restoreRunnable?.run()
            restoreRunnable = null
        }
    }

    /**
     * Maps a rectangle in bitmap pixels onto the crop view and writes it into the shared Edge
     * coordinates. The scale is bitmap pixels per displayed pixel: with a 1000 px wide bitmap
     * shown 500 px wide, scaleX is 2, so a crop starting at 200 begins 100 px right of
     * bitmapRect.left.
     */
    private fun applyCropRect(crop: RectF) {
        val cb = callback ?: return
        val bitmap = cb.invoke() ?: return
        // The border stroke width feeds into where bitmapRect places the image inside the view.
        val strokeWidth = CropPaints.borderPaint(this).strokeWidth
        val bitmapRect = CropRects.bitmapRect(bitmap, cropView, strokeWidth)

        val scaleX = bitmap.width * 1.0f / bitmapRect.width()
        val scaleY = bitmap.height * 1.0f / bitmapRect.height()
        val width = crop.width() / scaleX
        val height = crop.height() / scaleY
        val x = crop.left / scaleX
        val y = crop.top / scaleY

        val left = x + bitmapRect.left
        val top = y + bitmapRect.top

        Edge.LEFT.coordinate = left
        Edge.TOP.coordinate = top
        Edge.RIGHT.coordinate = left + width
        Edge.BOTTOM.coordinate = top + height
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Everything below dereferences the template, so the activity finishes early when the
        // extra is missing.
        template = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")

        if (template == null) {
            finish()
            return
        }

        setContentView(binding.root)
        // Must run before initViews: with no last-frame URL it sets noLastFrame synchronously, and
        // initViews reads that flag.
        loadLastFrame()
        initViews()
        EventTracker.logEventWithParams(
            "aivideo_template_show", mapOf(
                "templates" to TemplateIdentifier.getIdentifier(template!!)
            )
        )
    }

    /**
     * Single mode only. It tries the Glide file download up to three times and stops early if the
     * job is cancelled or the activity is destroyed. The deferred always completes: with the file
     * path, or with null after the tries or when no URL is configured.
     */
    private fun loadLastFrame() {
        if (isSingleMode()) {
            val item = template!!
            if (item.getLastFrameUrl().isNotEmpty()) {
                scope.launch(Dispatchers.IO) {
                    for (i in 0 until 3) {
                        if (!isActive || isActivityDestroyed())
                            break
                        try {
                            val file = Glide.with(this@AiPhotographEditActivity).asFile()
                                .load(template!!.getLastFrameUrl()).submit().get()
                            if (file != null && file.exists()) {
                                lastFrameDeferred.complete(file.absolutePath)
                                Logger.debug(pageTag, "The last frame available: ${file.absolutePath}")
                                return@launch
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    lastFrameDeferred.complete(null)
                    Logger.warn(pageTag, "The last frame download failure!")
                }
            } else {
                noLastFrame = true
                Logger.warn(pageTag, "No last frame configure!")
                lastFrameDeferred.complete(null)
            }
        }
    }

    /**
     * Cancelling the scope stops pending crops and downloads, and clearing the lambdas drops their
     * references to crop views and bitmaps. The help manager is checked for initialization because
     * onCreate can finish before initViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        this.cropTask = null
        this.onRatioSelected = null
        if (this::helpDialogManager.isInitialized) helpDialogManager.dismiss()
    }

    /**
     * Recomputes the continue button each time the screen returns, so quota or VIP changes made
     * elsewhere take effect.
     */
    override fun onResume() {
        super.onResume()
        refreshEnabled()
    }
}
