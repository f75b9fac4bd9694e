/*
 * Runs a screen where the user picks one photo (solo) or two photos (duo), frames each one in a
 * fixed-ratio crop view, enters or picks a prompt, and is then routed to a generation task page
 * with the cropped JPEG paths. A picked photo comes back through onActivityResult into setImage,
 * which stores the path under pendingImageIndex and builds a CropImageView; that view's ratio
 * callback installs a provider lambda that writes the crop to the cache dir when it is called. The
 * generate button runs pickClick, and processSingle or processDuo then call those providers;
 * jumpToGenerate shows a reward ad to non-VIP users before jumpRunnable navigates. Slots 1 and 2
 * are the duo images and 3 and 4 the solo ones. The Edge coordinates are global state shared by
 * every crop view, so they are saved before the fullscreen crop page opens and restored when it
 * returns.
 */
package com.cydelor.edit.aiphoto

import app.edit.adapter.ExampleAdapter
import app.edit.adapter.LabelSelectorAdapter
import app.album.AlbumNavigator
import app.album.AlbumReplaceData
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.Toast
import androidx.core.util.forEach
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.BitmapUtils
import app.billing.BlockKeyProvider
import com.bumptech.glide.Glide
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.BaseAdDialog
import com.cydelor.base.dialog.ContentDialog2
import com.cydelor.base.dialog.ImagePreviewDialog
import com.cydelor.base.engine.withAlpha
import com.cydelor.base.engine.createOffsetDecoration
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.util.navigate
import com.cydelor.base.util.navigateForResult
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
import ui.binding.EditLayoutBinding
import ui.dialog.MessageDialog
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
import app.tracking2.EventTracker
import resource.R as ResourceR
import toast.ToastUtil
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume

/**
 * The activity needs a TemplateItem under key_mv_entry_info; onCreate finishes at once when it is
 * missing, so later code dereferences template with !!.
 */
class AiToolVideoHugActivity : AiPhotoRewardAdActivity(), BlockKeyProvider {

    companion object

    private val pageName = "AiPhotoVideoHugPage"
    /**
     * Returned as adPlacement, so it also picks the reward ad placement used by showRewardAd.
     */
    private val pageId = "39"
    /**
     * Inflated lazily on first access; onCreate touches it first through setContentView, after the
     * template check.
     */
    private val binding by lazy { EditLayoutBinding.inflate(layoutInflater) }
    private var exampleType: ExampleType? = null
    private var exampleTitle: String? = null

    // 预设提示词及其状态
    internal var promptText: String = ""
    /**
     * The text watcher sets this to true when the field no longer equals the last applied preset.
     * setPromptText and clearPromptText set it back to false. While it is true, applyPresetPrompt
     * asks before it overwrites a non-empty field.
     */
    internal var promptPristine = true
    /**
     * Only setImage sets this, and only to true, when a photo comes in with open = true. In duo
     * mode it makes every preset tap ask for confirmation, because loading the example image
     * clears both slots.
     */
    internal var userEditedPrompt = false
    private val exampleController = ExampleAdapter()
    private var template: TemplateItem? = null
    /**
     * Source paths keyed by slot: 1 and 2 are duo, 3 and 4 are solo. An empty or null entry means
     * no photo. Generate enablement and the mode-switch carry-over read these entries.
     */
    internal val imagePaths = SparseArray<String?>()
    /**
     * Cropped output paths for slots 1 and 2. processDuo fills them just before jumpToGenerate,
     * and jumpRunnable reads them in duo mode.
     */
    private val duoImages = SparseArray<String?>()
    private val singleImageViews = SparseArray<ImageView>()
    private val cropContainers = SparseArray<FrameLayout>()
    private val thumbnailViews = SparseArray<View>()
    private val imageSlots = SparseArray<View>()
    private val slotPlaceholders = SparseArray<View>()
    private val cropFrames = SparseArray<FrameLayout>()
    private val slotButtons = SparseArray<View>()
    /**
     * The slot that the next album or crop result belongs to. It must be set before setImage or
     * onActivityResult runs, because both read it rather than taking a slot argument.
     */
    internal var pendingImageIndex = 0
    /**
     * Only its remaining count and recordUsage are used here. Usage is recorded only after a
     * reward ad finishes, so VIP runs never consume it.
     */
    private val quotaManager = DailyHugQuota()
    internal var toast: Toast? = null
    private val imagePreviewView by lazy { ImagePreviewDialog() }
    private val stitch by lazy { StitchAlgorithm(this) }
    private var imagePath: String? = null
    private var resultPath: String? = null
    private var pendingSingleMode = true
    /**
     * Main-thread scope used for downloads, crops and example loading. onDestroy cancels it, which
     * also stops the last-frame retry loop.
     */
    private val coroutineScope = MainScope()
    /**
     * Returns the bitmap of the current solo crop view; syncCropRectSingle uses it to map a
     * returned crop rect back onto the screen.
     */
    private var imageBitmapProvider: (() -> Bitmap)? = null
    /**
     * Set by the solo crop view's ratio callback. Calling it writes the current crop as a JPEG to
     * the cache dir and returns that path; crop() returns null while it is unset.
     */
    internal var promptProvider: (() -> String?)? = null
    /**
     * The solo crop view's ratio callback, invoked by ratioAdapter whenever the user picks another
     * ratio.
     */
    internal var cropCallback: ((ImageRatio) -> Unit)? = null
    /**
     * The currently chosen ratio. It can be null, in which case newly built crop views get no
     * aspect ratio and no output provider until a ratio is tapped.
     */
    internal var ratioItem: ImageRatio? = null
    private var cropView: CropImageView? = null
    /**
     * Per-duo-slot counterparts of imageBitmapProvider, promptProvider and cropCallback, keyed 1
     * and 2 and filled by inflateDuoCropView.
     */
    private val imageBitmapProviders = SparseArray<(() -> Bitmap)?>()
    internal val stringProviders = SparseArray<(() -> String?)?>()
    internal val cropCallbacks = SparseArray<((ImageRatio) -> Unit)?>()
    private val duoCropViews = SparseArray<CropImageView?>()
    /**
     * Saved Edge boxes per duo slot. Both duo views share the global Edge values, so each slot's
     * box is kept here and loaded back before that slot's fullscreen crop opens.
     */
    private val cropCoordinates = SparseArray<CropCoordinates?>()
    /**
     * Each Pair holds the height part first and the width part second: "9:16" is Pair(16, 9), and
     * crop views call setAspectRatio(second, first), giving 9 then 16. "1:1" uses Pair(10, 10),
     * which is the same ratio. A selection stores ratioItem and then reapplies it to the solo view
     * and to every duo view.
     */
    private val ratioAdapter: LabelSelectorAdapter by lazy {
        LabelSelectorAdapter(
            listOf(
                ImageRatio("9:16", R.drawable.ic_ratio_9_16, Pair(16, 9), R.drawable.ic_ratio_9_16_selected),
                ImageRatio("3:4", R.drawable.ic_ratio_3_4, Pair(4, 3), R.drawable.ic_ratio_3_4_selected),
                ImageRatio("1:1", R.drawable.ic_ratio_1_1, Pair(10, 10), R.drawable.ic_ratio_1_1_selected),
                ImageRatio("4:3", R.drawable.ic_ratio_4_3, Pair(3, 4), R.drawable.ic_ratio_4_3_selected),
            )
        ).apply {
            setOnItemSelectedListener { ratio ->
                ratioItem = ratio
                cropCallback?.invoke(ratio)
                cropCallbacks.forEach { _, callback -> callback?.invoke(ratio) }
            }
        }
    }
    /**
     * Restores the Edge box captured before the solo fullscreen crop opened. It runs only when
     * that page is cancelled, and it is dropped on success.
     */
    private var pendingCropRunnable: Runnable? = null
    /**
     * The same restore runnables for duo slots 1 and 2, keyed by slot.
     */
    private val pendingRunnables = SparseArray<Runnable?>()
    /**
     * Completed once by loadLastFrame, with the downloaded last-frame path or with null when there
     * is no URL or every attempt failed. Later complete calls have no effect.
     */
    private val lastFrameChannelFlow = CompletableDeferred<String?>()
    /**
     * Vertical gap between the content panel and the bottom panel, measured after the first
     * layout.
     */
    private var spaceHeight = 0
    /**
     * True once the expand animation in cropFrameShow has ended, and false after cropFrameHide
     * collapses. setImage checks it so the area expands only once.
     */
    private var loadingShown = false
    /**
     * Set synchronously by loadLastFrame when the template has no last-frame URL. getRatioKey then
     * falls back to the first adapter ratio.
     */
    private var noLastFrame = false
    /**
     * True for solo (slot 3) and false for duo (slots 1 and 2). It switches the generate path, the
     * presets, the guide dialog and the enablement rules.
     */
    internal var isSoloModeSelected = true
    private lateinit var aiToolDescDialog: AiToolDescDialog
    private lateinit var aiToolGuideVideoDialog: WebpGuideVideoDialog

    // 键盘状态
    private var keyboardHeight = 0
    /**
     * Last observed keyboard state, so observeKeyboard reacts only to changes in visibility or
     * height.
     */
    private var keyboardVisible = false

    /**
     * Set on the generate button when a non-VIP user has no free uses left at 360p; it shows the
     * limit dialog instead of generating.
     */
    private val limitClick = View.OnClickListener {
        if (ClickUtils.canClick()) {
            showLimitDialog()
        }
    }

    /**
     * Set on the generate button when a non-VIP user turns on the 720p switch; it opens the
     * subscription page.
     */
    private val proClick = View.OnClickListener {
        if (ClickUtils.canClick()) {
            openSubscribe()
        }
    }

    /**
     * Generate handler. It logs analytics, checks the network, clears resultPath, and then crops
     * either one or two photos. Duo mode needs both slot 1 and slot 2; otherwise it shows a
     * failure toast.
     */
    private val pickClick = View.OnClickListener {
        if (!ClickUtils.canClick()) return@OnClickListener
        EventTracker.logEventWithParams(
            "aivideo_template_generate",
            mapOf(
                "templates" to (template?.let { TemplateIdentifier.getIdentifier(it) } ?: ""),
                "phototype" to (if (isSoloModeSelected) 1 else 2).toString()
            )
        )
        EventTracker.logEventWithParams("ratio_click", mapOf("ratio" to (ratioItem?.toIdentifier() ?: "")))
        val prompt = binding.etPrompt.text.toString().trim()
        // Maps the prompt back to the label of the preset tab that produces it, by exact text. For
        // example, an untouched solo preset B gives the tab B label, while any edit gives "custom"
        // and an empty field gives "none".
        val promptType = if (prompt.isEmpty()) {
            "none"
        } else {
            when (prompt) {
                getString(R.string.str_hug_prompt_single) -> getString(R.string.str_hug_example_single_tab_a)
                getString(R.string.str_hug_prompt_single2) -> getString(R.string.str_hug_example_single_tab_b)
                getString(R.string.str_hug_prompt_single3) -> getString(R.string.str_hug_example_single_tab_c)
                getString(R.string.str_duo_hug_prompt_one) -> getString(R.string.str_hug_example_duo_tab_a)
                getString(R.string.str_duo_hug_prompt_two) -> getString(R.string.str_hug_example_duo_tab_b)
                getString(R.string.str_duo_hug_prompt_three) -> getString(R.string.str_hug_example_duo_tab_c)
                else -> "custom"
            }
        }
        EventTracker.logEventWithParams(
            "tools_aivideo_generate_click",
            mapOf(
                "templates" to (template?.let { TemplateIdentifier.getIdentifier(it) } ?: ""),
                "type" to if (isSoloModeSelected) "aivideo" else "transformation",
                "model" to if (binding.switchQuality.isChecked) "720p" else "360p",
                "homefrom" to if (template?.extraObject?.category == 1402) "tools" else "main",
                "prompt" to promptType
            )
        )
        // The network is checked after logging but before any cropping, so offline taps still
        // count in analytics.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.str_no_network))
            return@OnClickListener
        }
        resultPath = null
        // Duo generation needs source paths in both duo slots. With one missing, imagePath is
        // cleared and a failure toast is shown.
        if (!isSoloModeSelected) {
            if (!imagePaths[1].isNullOrEmpty() && !imagePaths[2].isNullOrEmpty()) {
                processDuo()
                return@OnClickListener
            }
            imagePath = ""
            ToastUtil.show(this, getString(R.string.str_generate_failed))
            return@OnClickListener
        }
        processSingle()
    }

    /**
     * Final navigation step, run directly or after the reward ad. It dismisses loading, releases
     * the ad, and sends the cropped paths to the face-combine task route.
     */
    private val jumpRunnable = Runnable {
        dismissLoadingDialog()
        releaseAd()
        val paths = ArrayList<String>()
        if (isSoloModeSelected) {
            // Solo mode sends the single cropped path that processSingle stored in imagePath.
            paths.add(imagePath.toString())
        } else {
            val left = duoImages[1]
            val right = duoImages[2]
            if (!left.isNullOrEmpty()) {
                paths.add(left)
            }
            if (!right.isNullOrEmpty()) {
                paths.add(right)
            }
        }
        // The template object is changed in place, with quality 2 for 720p and 1 for 360p, before
        // it is sent as the parcelable entry info.
        template?.let {
            it.prompt = binding.etPrompt.text.toString().trim()
            it.quality = if (binding.switchQuality.isChecked) 2 else 1
        }
        val postcard = ArouterHolder.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "custom_aivideo")
            .withStringArrayList("intent_photo_path", paths)
            .withParcelable("key_mv_entry_info", template)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
        postcard.navigate(this)
    }

    override val adPlacement: String get() = pageId
    override val logTag: String get() = pageName

    override fun getKey(): String = "/edit/aiphoto_ai_tool_hug"

    /**
     * A press outside the prompt while it has focus clears the focus and hides the keyboard. The
     * event is still dispatched normally, so the touched view also gets it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val promptInput = binding.etPrompt
            if (promptInput.hasFocus() && ev != null && !isTouchInsidePrompt(ev)) {
                promptInput.clearFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(promptInput.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isSpecialTemplate(): Boolean {
        return template.isFrameAiVideo()
    }

    private fun isMultiTemplate(): Boolean {
        return template.getSupportMultiImages()
    }

    /**
     * Handles two results: an album pick, recognised by the key_gallery_rp_data extra whatever the
     * request code, and the fullscreen crop page, request 213.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("key_gallery_rp_data")) {
                val replaceData =
                    data.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")
                val imagePath = replaceData?.path
                Logger.debug(logTag, imagePath)
                // An empty or missing path is ignored, so the slot keeps its previous photo.
                if (!imagePath.isNullOrEmpty()) {
                    setImage(imagePath)
                }
            } else if (requestCode == 213) {
                // On a successful crop, the rect returned by the crop page is mapped back into
                // screen Edge coordinates for the slot that opened the page. An empty rect leaves
                // the Edges as they are.
                val rect: RectF? = data?.getParcelableExtra("key_crop_image_rect")
                if (rect != null && !rect.isEmpty) {
                    val index = pendingImageIndex
                    // Any index other than 1 or 2 is treated as the solo crop view.
                    if (index != 1 && index != 2) {
                        syncCropRectSingle(rect)
                    } else {
                        syncCropRectDuo(rect, index)
                    }
                }
                // The restore runnables are dropped after a success, because the Edges now hold
                // the synced box and must not be rolled back.
                pendingCropRunnable = null
                pendingRunnables.put(pendingImageIndex, null)
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == 213) {
            val index = pendingImageIndex
            if (index != 1 && index != 2) {
                pendingCropRunnable?.run()
                pendingCropRunnable = null
            } else {
                pendingRunnables.get(index)?.run()
                pendingRunnables.put(pendingImageIndex, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        template = intent.getParcelableExtra("key_mv_entry_info")
        if (template == null) {
            finish()
            return
        }
        setContentView(binding.root)
        // loadLastFrame must run before initViews: when there is no URL it sets noLastFrame
        // synchronously, and getRatioKey reads that flag inside initViews.
        loadLastFrame()
        initViews()
        // Builds the analytics key from the group name with spaces turned to underscores, plus the
        // resource id. For example, group "Warm Hug" with resId 7 gives "Warm_Hug_7", and a null
        // group gives "none_7".
        val templateKey = template!!.groupName?.replace(" ", "_") ?: "none"
        val templates = "${templateKey}_${template!!.resId}"
        val category = template!!.extraObject?.category
        EventTracker.logEventWithParams(
            "tools_edit_show",
            mapOf(
                "templates" to templates,
                "homefrom" to if (category == 1402) "tools" else "main"
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops pending downloads and crop coroutines. Clearing the lambdas
        // drops references they hold to crop views and bitmaps.
        coroutineScope.cancel()
        promptProvider = null
        cropCallback = null
        cropCallbacks.clear()
        stringProviders.clear()
        imageBitmapProviders.clear()
        duoCropViews.clear()
        pendingRunnables.clear()
        cropCoordinates.clear()
        // The guide dialog is lateinit, so it is checked before dismissing in case onCreate
        // finished early.
        if (::aiToolGuideVideoDialog.isInitialized) {
            aiToolGuideVideoDialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the button when the user comes back, since subscription status or the free
        // quota may have changed while the subscription page or an ad was shown.
        updateGenerateState()
    }

    /**
     * Returns the ratio label used to preselect ratioItem for special templates. ratioType 0 gives
     * "9:16", 3 gives "1:1", 4 gives "4:3", 5 gives "3:4", and anything else gives "16:9", which
     * the adapter does not contain.
     */
    private fun getRatioKey(): String {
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

    private fun processDuo() {
        // The loading dialog stays up through both crops and the ad; each failure path dismisses
        // it before showing the toast.
        coroutineScope.launch {
            showLoadingDialog()
            try {
                // 依次裁剪左右两张图片
                val croppedLeft = duoCropImage(1)
                val croppedRight = duoCropImage(2)

                // Both crops must produce a path. Either one being null or empty fails the whole
                // run, and nothing is stored in duoImages.
                if (!croppedLeft.isNullOrEmpty() && !croppedRight.isNullOrEmpty()) {
                    duoImages.put(1, croppedLeft)
                    duoImages.put(2, croppedRight)
                    jumpToGenerate()
                } else {
                    dismissLoadingDialog()
                    ToastUtil.show(this@AiToolVideoHugActivity, getString(R.string.str_generate_failed))
                }
            } catch (e: Exception) {
                dismissLoadingDialog()
                Logger.errorWithException(logTag, "Error processing duo images", e)
                ToastUtil.show(this@AiToolVideoHugActivity, getString(R.string.str_generate_failed))
            }
        }
    }

    private fun processSingle() {
        // The crop runs in the background. imagePath is cleared before the check, so a failed crop
        // never leaves a stale path for jumpRunnable.
        coroutineScope.launch {
            val path = crop()
            Logger.debug(logTag, "The cropped image4=$path")
            imagePath = ""
            if (path.isNullOrEmpty()) {
                ToastUtil.show(this@AiToolVideoHugActivity, getString(R.string.str_generate_failed))
                return@launch
            }
            imagePath = path
            jumpToGenerate()
        }
    }

    /**
     * Non-VIP users must finish a reward ad; the quota is recorded in the ad callback, before
     * navigation. VIP or debug builds navigate at once.
     */
    private fun jumpToGenerate() {
        Logger.debug(logTag, "jump. image=$imagePath")
        if (!AppPreferences.isVipOrDebug(false)) {
            showRewardAd {
                quotaManager.recordUsage()
                jumpRunnable.run()
            }
        } else {
            jumpRunnable.run()
        }
    }

    /**
     * 清空双图模式下的所有图片
     */
    private fun clearAllImages() {
        Logger.debug(logTag, "清空双图模式下的所有图片")

        // 清空缓存路径
        imagePaths.put(1, null)
        imagePaths.put(2, null)

        // 隐藏所有缩略图
        thumbnailViews.get(1)?.visibility = View.GONE
        thumbnailViews.get(2)?.visibility = View.GONE

        slotButtons.get(1)?.visibility = View.GONE
        slotButtons.get(2)?.visibility = View.GONE

        // 清除裁图框
        cropFrames.get(1)?.removeAllViews()
        cropFrames.get(2)?.removeAllViews()

        // 清除所有图片缓存
        duoCropViews.get(1)?.let { oldView ->
            val bitmap = oldView.tag as Bitmap?
            bitmap?.recycle()
            oldView.tag = null
        }
        duoCropViews.get(2)?.let { oldView ->
            val bitmap = oldView.tag as Bitmap?
            bitmap?.recycle()
            oldView.tag = null
        }
        // The slots, saved boxes and ratio callbacks are dropped as well, so a later ratio change
        // no longer reaches the removed views.
        duoCropViews.put(1, null)
        duoCropViews.put(2, null)
        cropCoordinates.put(1, null)
        cropCoordinates.put(2, null)
        cropCallbacks.put(1, null)
        cropCallbacks.put(2, null)
        pendingSingleMode = true

        // 裁图区域展开时先收起
        if (loadingShown) {
            // If the image area is expanded, it is collapsed so that the next pair of photos
            // triggers cropFrameShow again.
            cropFrameHide()
        }

        // 更新生成按钮状态
        updateGenerateState()
    }

    /**
     * 清空提示词输入框
     */
    private fun clearPromptText() {
        // setText fires the text watcher before promptText is reset, so promptPristine may briefly
        // turn true; the following assignments leave it false.
        binding.etPrompt.setText("")
        promptText = ""
        promptPristine = false
    }

    /**
     * Wires every control and registers the slot views by index. It then forces solo mode through
     * performClick, sets up the prompt and keyboard handling, and shows the guide on the first
     * visit.
     */
    private fun initViews() {
        aiToolDescDialog = createAiToolDescDialog(this)
        aiToolGuideVideoDialog = createGuideDialog()
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.statusBar.layoutParams.height = statusBarHeightNotch
        }
        // Measured after the first layout pass, because view bounds are still zero when onCreate
        // runs.
        binding.root.doOnLayout {
            spaceHeight = binding.bottomPanel.top - binding.contentPanel.bottom
            Logger.debug(logTag, "Space: $spaceHeight")
        }
        binding.ivBack.applyPressScale().setOnClickListener {
            if (ClickUtils.canClick()) finish()
        }
        binding.ivGuide.setOnClickListener {
            if (ClickUtils.canClick()) aiToolGuideVideoDialog.show()
        }
        binding.ivDesc.setOnClickListener {
            if (ClickUtils.canClick()) aiToolDescDialog.show()
        }
        // Slot registry: duo edit buttons and crop frames use 1 and 2, solo crop containers and
        // placeholders use 3 and 4, and thumbnails use 1 to 4.
        imageSlots.put(1, binding.vDuoEdit1)
        imageSlots.put(2, binding.vDuoEdit2)
        cropContainers.put(3, binding.flSingleCrop1)
        cropContainers.put(4, binding.flSingleCrop2)
        slotPlaceholders.put(3, binding.vSingleEdit1)
        slotPlaceholders.put(4, binding.vSingleEdit2)
        cropFrames.put(1, binding.flDuoCrop1)
        cropFrames.put(2, binding.flDuoCrop2)
        slotButtons.put(1, binding.vDuoEdit1)
        slotButtons.put(2, binding.vDuoEdit2)
        thumbnailViews.put(1, binding.ivReplace1)
        thumbnailViews.put(2, binding.ivReplace2)
        thumbnailViews.put(3, binding.ivReplace3)
        thumbnailViews.put(4, binding.ivReplace4)
        // Tapping any replace thumbnail reopens the album for that slot.
        thumbnailViews.forEach { type, thumb ->
            thumb.applyPressScale().setOnClickListener {
                if (ClickUtils.canClick()) {
                    pickImage(type)
                }
            }
        }
        // imageSlots holds only 1 and 2, so a tap here opens the duo fullscreen crop; the preview
        // branch is not reached with these registrations.
        imageSlots.forEach { type, slot ->
            slot.applyPressScale().setOnClickListener {
                if (ClickUtils.canClick()) {
                    if (type != 1 && type != 2) {
                        previewImage(type)
                    } else {
                        openDuoFullscreenCrop(type)
                    }
                }
            }
        }
        slotPlaceholders.forEach { type, placeholder ->
            placeholder.applyPressScale().setOnClickListener {
                if (ClickUtils.canClick()) {
                    openFullscreenCrop(type)
                }
            }
        }
        // The duo cards map list position 0 to slot 1 and position 1 to slot 2.
        listOf(binding.cvDuo1, binding.cvDuo2).forEachIndexed { index, card ->
            card.setOnClickListener {
                if (ClickUtils.canClick()) {
                    pickImage(index + 1)
                }
            }
            card.layoutParams.width =
                AppContext.get().resources.getDimensionPixelOffset(R.dimen.duo_card_width)
        }
        // An empty solo container opens the album; once it has a photo, a tap opens the fullscreen
        // crop instead.
        cropContainers.forEach { type, container ->
            container.applyPressScale().setOnClickListener {
                if (ClickUtils.canClick()) {
                    if (imagePaths[type].isNullOrEmpty()) {
                        pickImage(type)
                    } else {
                        openFullscreenCrop(type)
                    }
                }
            }
        }
        // Special templates preselect the ratio that matches the template. When getRatioKey
        // returns "16:9", which is not in the list, ratioItem becomes null.
        ratioItem = if (isSpecialTemplate()) {
            ratioAdapter.getItems().firstOrNull { it.ratio == getRatioKey() }
        } else {
            ratioAdapter.getSelectedItem()
        }
        binding.clImages.layoutParams.height =
            AppContext.get().resources.getDimensionPixelOffset(R.dimen.image_card_height)
        binding.multiBottomSpace.layoutParams.height =
            AppContext.get().resources.getDimensionPixelOffset(R.dimen.bottom_space_base)
        binding.clImages.requestLayout()
        loadPresetImage()
        decorate(binding.duoRatioListRv)
        binding.llImageArea.visibility = View.VISIBLE
        binding.llSingleImage.visibility = View.GONE
        isSoloModeSelected = true
        binding.tvSolo.isSelected = true
        binding.tvDuo.isSelected = false
        binding.cvDuo1.visibility = View.GONE
        binding.cvDuo2.visibility = View.GONE
        binding.cvSingle.visibility = View.VISIBLE
        // Switching to solo first carries the duo left photo into slot 3, then shows the solo card
        // and fades the ratio list in over 300 ms.
        binding.tvSolo.setOnClickListener {
            isSoloModeSelected = true // 设置为单图模式
            binding.tvSolo.isSelected = true
            binding.tvDuo.isSelected = false

            // 把双图模式左侧的图片带到单图模式
            switchDuoToSingle()

            binding.llImageArea.visibility = View.VISIBLE
            binding.llSingleImage.visibility = View.GONE
            binding.cvDuo1.visibility = View.GONE
            binding.cvDuo2.visibility = View.GONE
            binding.cvSingle.visibility = View.VISIBLE

            // 设置透明度为0，然后使用动画渐变显示
            binding.duoRatioListRv.alpha = 0f
            binding.duoRatioListRv.visibility = View.VISIBLE
            binding.duoRatioListRv.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .start()

            binding.llPrompt.visibility = View.VISIBLE

            // 更新生成按钮状态
            updateGenerateState()

            // The example type and the preset tab labels follow the mode, so the presets offered
            // match solo prompts.
            val s = ExampleType.SINGLE
            exampleController.setExampleType(s)
            exampleType = s
            exampleTitle = getString(R.string.str_hug_example_single)
            binding.tvPromptTitle.text = getString(R.string.str_hug_prompt_label)
            binding.tvPrompt1.text = getString(R.string.str_hug_example_single_tab_a)
            binding.tvPrompt2.text = getString(R.string.str_hug_example_single_tab_b)
            binding.tvPrompt3.text = getString(R.string.str_hug_example_single_tab_c)
            // The guide dialog is rebuilt because createGuideDialog picks its animation from
            // isSoloModeSelected, which has just changed.
            if (::aiToolGuideVideoDialog.isInitialized) {
                aiToolGuideVideoDialog.dismiss()
            }
            aiToolGuideVideoDialog = createGuideDialog()
        }
        // These values replace the height and widths set earlier in this method; they are the ones
        // in effect when layout runs.
        binding.clImages.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        listOf(binding.cvDuo1, binding.cvDuo2).forEach {
            it.layoutParams.width = 0
        }
        binding.clImages.requestLayout()
        // Switching to duo carries the solo photo into slot 1 before the duo cards become visible,
        // so the copied photo shows up at once.
        binding.tvDuo.setOnClickListener {
            isSoloModeSelected = false // 设置为双图模式
            binding.tvSolo.isSelected = false
            binding.tvDuo.isSelected = true

            // 先传递图片，再根据图片情况显示相应UI
            switchSingleToDuo()

            binding.llImageArea.visibility = View.VISIBLE
            binding.llSingleImage.visibility = View.GONE
            binding.cvDuo1.visibility = View.VISIBLE
            binding.cvDuo2.visibility = View.VISIBLE
            binding.cvSingle.visibility = View.GONE

            // 设置透明度为0，然后使用动画渐变显示
            binding.duoRatioListRv.alpha = 0f
            binding.duoRatioListRv.visibility = View.VISIBLE
            binding.duoRatioListRv.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(AccelerateInterpolator())
                .start()

            binding.llPrompt.visibility = View.VISIBLE

            // 更新生成按钮状态
            updateGenerateState()

            val d = ExampleType.DUO
            exampleController.setExampleType(d)
            exampleType = d
            exampleTitle = getString(R.string.str_hug_example_duo)
            binding.tvPromptTitle.text = getString(R.string.str_hug_prompt_label)
            binding.tvPrompt1.text = getString(R.string.str_hug_example_duo_tab_a)
            binding.tvPrompt2.text = getString(R.string.str_hug_example_duo_tab_b)
            binding.tvPrompt3.text = getString(R.string.str_hug_example_duo_tab_c)
            if (::aiToolGuideVideoDialog.isInitialized) {
                aiToolGuideVideoDialog.dismiss()
            }
            aiToolGuideVideoDialog = createGuideDialog()
        }
        // Puts the screen in solo mode with the same code path as a user tap. Slot 1 is empty at
        // this point, so nothing is carried over.
        binding.tvSolo.performClick()

        // 初始化prompt输入框
        setupPromptInput()
        observeKeyboard()

        // 初始化模型选择
        binding.switchQuality.isChecked = false
        // The switch starts off at 360p. Toggling it updates both the button state and the model
        // label.
        updateModelLabel(false)
        binding.switchQuality.setOnCheckedChangeListener { _, isChecked ->
            updateFreeTrialState()
            updateModelLabel(isChecked)
        }
        // The first-visit flag is cleared right after the guide is shown, so it appears only once.
        if (AppPreferences.isFirstAiVideoGuide()) {
            aiToolGuideVideoDialog.show()
            AppPreferences.setFirstAiVideoGuide(false)
        }
    }

    /**
     * 切换单图模式
     */
    private fun switchDuoToSingle() {
        // 检查双图模式的左侧是否有图片缓存
        val leftImagePath = imagePaths[1]
        // The path is copied into slot 3 and setImage is called with open = true, which also marks
        // userEditedPrompt.
        if (!leftImagePath.isNullOrEmpty()) {
            Logger.debug(logTag, "双图模式切换到单图模式：发现左侧有图片，路径=$leftImagePath")
            // 将双图模式左侧的图片传递到单图模式（索引3）
            imagePaths.put(3, leftImagePath)
            pendingImageIndex = 3
            setImage(leftImagePath, true)
            Logger.debug(logTag, "双图模式左侧图片已成功传递到单图模式")
        } else {
            Logger.debug(logTag, "双图模式切换到单图模式：左侧没有图片，无需传递")
        }
    }

    /**
     * 切换双图模式
     */
    private fun switchSingleToDuo() {
        // 检查单图模式是否有图片缓存
        val singleImagePath = imagePaths[3]
        // Mirror of switchDuoToSingle: slot 3 is copied into slot 1, and slot 2 is left as it was.
        if (!singleImagePath.isNullOrEmpty()) {
            Logger.debug(logTag, "单图模式切换到双图模式：发现单图模式有图片，路径=$singleImagePath")
            // 将单图模式的图片传递到双图模式的左侧（索引1）
            imagePaths.put(1, singleImagePath)
            pendingImageIndex = 1
            setImage(singleImagePath, true)
            Logger.debug(logTag, "单图模式图片已成功传递到双图模式左侧")
        } else {
            Logger.debug(logTag, "单图模式切换到双图模式：单图模式没有图片，无需传递")
        }
    }

    /**
     * 更新生成按钮状态
     * 根据当前模式和图片加载情况更新生成按钮的点击行为与可用状态
     */
    fun updateGenerateState() {
        // Picks the click handler and then sets enablement. For non-VIP users, 720p means
        // subscribe and 360p means generate only while free uses remain. updateFreeTrialState then
        // sets the listener again along with the icon and label.
        if (!AppPreferences.isVipOrDebug(false)) {
            if (binding.switchQuality.isChecked) {
                binding.btnGenerate.setOnClickListener(proClick)
            } else {
                val freeTimes = quotaManager.remainingCount()
                Logger.debug(logTag, "freeTimes remain: $freeTimes")
                if (freeTimes > 0) {
                    binding.btnGenerate.setOnClickListener(pickClick)
                } else {
                    binding.btnGenerate.setOnClickListener(limitClick)
                }
            }
            updateFreeTrialState()
        } else {
            binding.btnGenerate.setOnClickListener(pickClick)
            binding.ivGenerateIcon.visibility = View.GONE
        }

        // Enabled only with a photo in the mode's slots and a prompt that is not just whitespace.
        // Slot 4 is never checked.
        if (isSoloModeSelected) {
            // 单图模式：需要单图和提示词
            val leftImageHint = !imagePaths[3].isNullOrEmpty()
            val promptNotEmpty = binding.etPrompt.text.toString().trim().isNotEmpty()
            binding.btnGenerate.isEnabled = leftImageHint && promptNotEmpty
        } else {
            // 双图模式：需要左右两张图和提示词
            val imagesReady = !imagePaths[1].isNullOrEmpty() && !imagePaths[2].isNullOrEmpty()
            val promptNotEmpty = binding.etPrompt.text.toString().trim().isNotEmpty()
            binding.btnGenerate.isEnabled = imagesReady && promptNotEmpty
        }
    }

    /**
     * VIP users see the plain generate label with no icon. Otherwise the icon and text show either
     * pro or free, and the listener follows the same rules as updateGenerateState.
     */
    private fun updateFreeTrialState() {
        if (AppPreferences.isVipOrDebug(false)) {
            binding.ivGenerateIcon.visibility = View.GONE
            binding.tvGenerate.setText(R.string.str_generate)
            binding.btnGenerate.setOnClickListener(pickClick)
        } else {
            binding.ivGenerateIcon.visibility = View.VISIBLE
            if (binding.switchQuality.isChecked) {
                binding.ivGenerateIcon.setImageResource(R.drawable.ic_generate_pro)
                binding.tvGenerate.setText(R.string.str_hug_get_pro)
                binding.btnGenerate.setOnClickListener(proClick)
            } else {
                binding.ivGenerateIcon.setImageResource(R.drawable.ic_generate_free)
                binding.tvGenerate.setText(R.string.str_generate)
                if (quotaManager.remainingCount() > 0) {
                    binding.btnGenerate.setOnClickListener(pickClick)
                } else {
                    binding.btnGenerate.setOnClickListener(limitClick)
                }
            }
        }
    }

    /**
     * Shows the model name with its resolution: 720P for pro and 360P for the default model.
     */
    private fun updateModelLabel(pro: Boolean) {
        if (pro) {
            binding.tvModelName.text = getString(ResourceR.string.str_model_pro) + " (720P)"
            binding.tvModelDesc.setText(ResourceR.string.str_model_desc_pro)
        } else {
            binding.tvModelName.text = getString(ResourceR.string.str_model_v2_1) + " (360P)"
            binding.tvModelDesc.setText(ResourceR.string.str_model_desc_v2_1)
        }
    }

    /**
     * The guide icon is hidden at once, but loadingShown turns false only after the collapse
     * animation ends, and then the runnable runs.
     */
    private fun cropFrameHide(runnable: Runnable? = null) {
        binding.ivGuide.visibility = View.GONE
        hideLoading {
            loadingShown = false
            runnable?.run()
        }
    }

    /**
     * The guide icon appears and loadingShown turns true only when the expansion finishes, so the
     * runnable runs against the final layout.
     */
    private fun cropFrameShow(runnable: Runnable?) {
        showLoading {
            binding.ivGuide.visibility = View.VISIBLE
            loadingShown = true
            runnable?.run()
        }
    }

    private fun hideLoading(runnable: Runnable?) {
        toggle(false, runnable)
    }

    private fun showLoading(runnable: Runnable?) {
        toggle(true, runnable)
    }

    /**
     * A slot with no path is ignored.
     */
    private fun previewImage(index: Int) {
        val path = imagePaths[index] ?: ""
        if (path.isNotEmpty()) {
            imagePreviewView.showImage(supportFragmentManager, path)
        }
    }

    /**
     * Remembers the target slot so the album result in onActivityResult is stored there. The album
     * is opened with request code 576.
     */
    private fun pickImage(index: Int) {
        pendingImageIndex = index
        EventTracker.logEventWithParams(
            "tools_ratio_photo_replace_click",
            mapOf("templates" to (template?.let { TemplateIdentifier.getIdentifier(it) } ?: ""))
        )
        AlbumNavigator.openAlbum(
            AlbumReplaceData(0, true, 0, 1, false, false, -1),
            this,
            576,
            template = template
        )
    }

    /**
     * Downloads the template's last frame through Glide on the IO dispatcher and completes
     * lastFrameChannelFlow with the file path or null.
     */
    private fun loadLastFrame() {
        if (template.getLastFrameUrl().isNotEmpty()) {
            coroutineScope.launch(Dispatchers.IO) {
                var retryCount = 0
                val maxRetries = 3

                // Up to three attempts. The loop stops early if the coroutine is cancelled or the
                // activity is destroyed, and an exception counts as one attempt.
                while (isActive && !isActivityDestroyed() && retryCount < maxRetries) {
                    try {
                        val lastFrame = Glide.with(this@AiToolVideoHugActivity)
                            .asFile()
                            .load(template.getLastFrameUrl())
                            .submit()
                            .get()
                        if (lastFrame != null && lastFrame.exists()) {
                            lastFrameChannelFlow.complete(lastFrame.absolutePath)
                            Logger.debug(
                                logTag,
                                "The last frame available: ${lastFrame.absolutePath}"
                            )
                            return@launch
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    retryCount++
                }
                // Reached when all attempts fail or the loop is stopped, so anything awaiting the
                // deferred gets null.
                lastFrameChannelFlow.complete(null)
                Logger.info(logTag, "The last frame download failure!")
            }
        } else {
            noLastFrame = true
            Logger.info(logTag, "No last frame configure!")
            lastFrameChannelFlow.complete(null)
        }
    }

    private fun createTempImageFile(): File {
        // Each name uses the current millisecond time, in the app cache directory.
        val fileName = "example_image_${System.currentTimeMillis()}.jpg"
        return File(cacheDir, fileName)
    }

    /**
     * Downloads the template's preset image, if it has one, and loads it as the first photo of the
     * current mode.
     */
    private fun loadPresetImage() {
        val url = template?.let { it.getPresetUrl() }
        Logger.debug(logTag, "preset image url: $url")

        if (!url.isNullOrEmpty()) {
            coroutineScope.launch(Dispatchers.IO) {
                try {
                    val file = Glide.with(this@AiToolVideoHugActivity)
                        .asFile()
                        .load(url)
                        .submit()
                        .get()

                    if (file.exists()) {
                        Logger.debug(logTag, "preset cached image: ${file.absolutePath}")
                        withContext(Dispatchers.Main) {
                            // The slot is chosen when the download finishes, so it follows
                            // whichever mode is active by then: 3 for solo and 1 for duo. open =
                            // false leaves userEditedPrompt unchanged.
                            pendingImageIndex = if (isSoloModeSelected) 3 else 1
                            setImage(file.absolutePath, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Turns the solo provider into a suspend call. The provider's file write runs on IO, and the
     * result is null when no ratio has installed a provider yet.
     */
    private suspend fun crop(): String? = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { it?.printStackTrace() }
        coroutineScope.launch {
            val path = withContext(Dispatchers.IO) { promptProvider?.invoke() }
            continuation.resume(path)
        }
    }

    /**
     * Same as crop() for duo slot 1 or 2, using that slot's provider from stringProviders.
     */
    private suspend fun duoCropImage(index: Int): String? = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { it?.printStackTrace() }
        coroutineScope.launch {
            val path = withContext(Dispatchers.IO) { stringProviders[index]?.invoke() }
            continuation.resume(path)
        }
    }

    /**
     * A saved Edge box. The all-zero default is treated as "nothing saved" by
     * openDuoFullscreenCrop, because its right is not greater than its left.
     */
    private data class CropCoordinates(
        var left: Float = 0f,
        var top: Float = 0f,
        var right: Float = 0f,
        var bottom: Float = 0f
    )

    /**
     * Compares raw screen coordinates with the prompt's on-screen bounds, edges included. For
     * example, with the prompt at (40, 600) sized 300 by 120, a touch at (100, 650) is inside and
     * one at (100, 730) is not.
     */
    private fun isTouchInsidePrompt(ev: MotionEvent): Boolean {
        val promptView = binding.etPrompt
        val location = IntArray(2)
        promptView.getLocationOnScreen(location)
        val x = ev.rawX
        val y = ev.rawY
        return x >= location[0] && x <= location[0] + promptView.width &&
                y >= location[1] && y <= location[1] + promptView.height
    }

    /**
     * While the keyboard is up, the listener consumes every touch on the outer scroll view, so
     * only the prompt and other child views react.
     */
    private fun setPromptTouchListener() {
        // 键盘弹出时，所有触摸都由输入框处理，不传给外层滚动
        binding.scrollView.setOnTouchListener { _, ev ->
            Logger.debug("ScrollControl", "键盘弹出状态 - 触摸在输入框内: ${isTouchInsidePrompt(ev)}")
            true
        }
        binding.scrollView.isScrollContainer = false
    }

    /**
     * When the keyboard is down, only touches over the prompt are consumed, so the page scrolls as
     * usual everywhere else.
     */
    private fun enablePromptTouch() {
        // 键盘收起时，只拦截落在输入框内的触摸
        binding.scrollView.setOnTouchListener { _, ev ->
            val isInsidePrompt = isTouchInsidePrompt(ev)
            Logger.debug("ScrollControl", "键盘收起状态 - 触摸在输入框内: $isInsidePrompt")
            if (isInsidePrompt) {
                Logger.debug("ScrollControl", "拦截外层滚动，让输入框处理")
                true
            } else {
                false
            }
        }
    }

    /**
     * Makes the prompt scroll inside itself, keeps the outer scroll view from taking its gestures,
     * tracks edits, and scrolls the page so the field sits above the keyboard.
     */
    private fun setupPromptInput() {
        val promptInput = binding.etPrompt
        val scroll = binding.scrollView

        // 启用滚动功能
        promptInput.isVerticalScrollBarEnabled = true
        promptInput.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        promptInput.movementMethod = ScrollingMovementMethod()

        // 设置EditText为可长按和可选择文本
        promptInput.isLongClickable = true
        promptInput.setTextIsSelectable(true)

        // 确保EditText的滚动功能正常工作
        promptInput.isScrollContainer = true

        // 确保EditText能正确处理长按事件，避免与外层滚动冲突
        promptInput.setOnTouchListener { v, event ->
            when (event.action) {
                // Asking the parent not to intercept on DOWN and on MOVE keeps a drag inside the
                // text from being taken over as a page scroll. UP and CANCEL hand control back.
                MotionEvent.ACTION_DOWN -> {
                    // 通知父视图不要拦截触摸事件
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    Logger.debug("EditTextTouch", "ACTION_DOWN - 请求父视图不拦截")
                }

                MotionEvent.ACTION_MOVE -> {
                    // 在移动过程中继续保持不拦截
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    Logger.debug("EditTextTouch", "ACTION_MOVE - 继续请求父视图不拦截")
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // 手势结束后允许父视图拦截
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    Logger.debug("EditTextTouch", "ACTION_UP/CANCEL - 允许父视图拦截")
                }
            }
            // Returning false lets the EditText still handle the event for the cursor, selection
            // and its own scrolling.
            false // 继续传递事件给EditText自身
        }

        // 监听文本变化
        promptInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // 内容与预设不同时视为用户修改过
                if (s.toString().trim() != promptText) {
                    // Only sets the flag to true; setPromptText and clearPromptText reset it after
                    // their own setText calls.
                    promptPristine = true
                }
                // Every edit rechecks the generate button, since an empty prompt disables it.
                updateGenerateState()
            }
        })

        // 清除按钮点击
        binding.ivClearPrompt.setOnClickListener {
            // Clearing the prompt always goes through a confirmation dialog.
            if (ClickUtils.canClick()) {
                showClearPromptDialog()
            }
        }

        // 点击输入框时主动滚动到prompt区域
        promptInput.setOnClickListener {
            // The scroll is retried at 100, 300 and 500 ms, because the keyboard's final height is
            // not known at the moment of the tap.
            Logger.debug("ClickListener", "输入框被点击")
            promptInput.requestFocus()
            binding.maskView.visibility = View.VISIBLE

            setPromptTouchListener()

            // 使用多次延迟确保键盘完全弹出后再滚动
            scroll.postDelayed({
                Logger.debug("ClickListener", "第一次滚动 (100ms)")
                scrollToPromptInputPosition()
            }, 100)

            scroll.postDelayed({
                Logger.debug("ClickListener", "第二次滚动 (300ms)")
                scrollToPromptInputPosition()
            }, 300)

            scroll.postDelayed({
                Logger.debug("ClickListener", "第三次滚动 (500ms)")
                scrollToPromptInputPosition()
            }, 500)
        }

        // 监听焦点变化
        promptInput.setOnFocusChangeListener { _, hasFocus ->
            Logger.debug("FocusListener", "焦点变化: $hasFocus")
            // Gaining focus shows the mask and blocks page scrolling; losing it undoes both.
            if (hasFocus) {
                // 获得焦点时显示蒙层
                binding.maskView.visibility = View.VISIBLE
                setPromptTouchListener()
                // 焦点变化时也滚动到prompt位置
                scroll.postDelayed({
                    Logger.debug("FocusListener", "焦点滚动")
                    scrollToPromptInputPosition()
                }, 200)
            } else {
                // 失去焦点时，恢复外层滚动，并隐藏蒙层
                enablePromptTouch()
                binding.maskView.visibility = View.GONE
            }
        }

        // 预设按钮点击事件 - 根据当前模式动态获取提示词
        binding.tvPrompt1.setOnClickListener {
            if (ClickUtils.canClick()) {
                // The analytics label is always the solo tab label, even in duo mode.
                EventTracker.logEventWithParams(
                    "tools_aivideo_prompt_click",
                    mapOf("prompt" to getString(R.string.str_hug_example_single_tab_a))
                )
                // The prompt text depends on the mode. The example drawable passed with it is used
                // only in duo mode, since loadExampleImage returns early in solo.
                val promptText = if (isSoloModeSelected) {
                    getString(R.string.str_hug_prompt_single)
                } else {
                    getString(R.string.str_duo_hug_prompt_one)
                }
                applyPresetPrompt(promptText, R.drawable.hug_single_example1)
            }
        }
        binding.tvPrompt2.setOnClickListener {
            if (ClickUtils.canClick()) {
                EventTracker.logEventWithParams(
                    "tools_aivideo_prompt_click",
                    mapOf("prompt" to getString(R.string.str_hug_example_single_tab_b))
                )
                val promptText = if (isSoloModeSelected) {
                    getString(R.string.str_hug_prompt_single2)
                } else {
                    getString(R.string.str_duo_hug_prompt_two)
                }
                applyPresetPrompt(promptText, R.drawable.hug_single_example2)
            }
        }
        binding.tvPrompt3.setOnClickListener {
            if (ClickUtils.canClick()) {
                EventTracker.logEventWithParams(
                    "tools_aivideo_prompt_click",
                    mapOf("prompt" to getString(R.string.str_hug_example_single_tab_c))
                )
                val promptText = if (isSoloModeSelected) {
                    getString(R.string.str_hug_prompt_single3)
                } else {
                    getString(R.string.str_duo_hug_prompt_three)
                }
                applyPresetPrompt(promptText, R.drawable.hug_single_example3)
            }
        }
    }

    /**
     * setText runs the text watcher first, which compares against the old promptText.
     * promptPristine is set to false after it, so the watcher cannot leave it true.
     */
    private fun setPromptText(text: String) {
        val promptInput = binding.etPrompt
        promptInput.setText(text)
        promptInput.setSelection(text.length)
        promptText = text
        promptPristine = false

        Logger.debug(logTag, "设置预设prompt文本: $text")
    }

    /**
     * 设置预设提示词；用户改过内容或选过自己的图片时先弹框确认
     */
    private fun applyPresetPrompt(text: String, exampleImageResId: Int) {
        val current = binding.etPrompt.text.toString().trim()
        // Asks first when, in duo mode, the user has chosen their own photos (the example would
        // replace them), or when the field holds different non-empty text after an edit. For
        // example, text "my hug" with promptPristine true and preset B tapped shows the dialog.
        if ((!isSoloModeSelected && userEditedPrompt) ||
            (current.isNotEmpty() && current != text && promptPristine)
        ) {
            Logger.debug(logTag, "显示确认弹窗 - 用户手动修改了内容或选择了自己的图片")
            showReplacePromptDialog(text, exampleImageResId)
        } else {
            Logger.debug(logTag, "直接设置预设文本 - 无需确认")
            setPromptText(text)
            loadExampleImage(exampleImageResId)
        }
    }

    /**
     * 显示替换提示词的确认弹窗
     */
    private fun showReplacePromptDialog(text: String, exampleImageResId: Int) {
        // Only confirming applies the preset; cancel or dismiss leaves both the prompt and the
        // photos unchanged.
        val title = getString(R.string.str_update_prompt_confirm)
        val dialog = MessageDialog(title, this)
        dialog.listener = (object : BaseAdDialog.AdDialogListener {
            override fun onConfirm() {
                // 用户确认后替换提示词和图片
                setPromptText(text)
                loadExampleImage(exampleImageResId)
            }

            override fun onCancel() {
            }

            override fun onExtraAction() {
            }

            override fun onDismiss() {}
        })
        dialog.show()
        dialog.setDescription(getString(ResourceR.string.mv_str_no))
        dialog.setTitle(getString(ResourceR.string.mv_str_yes))
    }

    /**
     * 加载并设置示例图片
     */
    private fun loadExampleImage(exampleImageResId: Int) {
        // Duo only. It clears both slots, renders the example drawable to a bitmap, writes it as a
        // cache JPEG and loads it into slot 1, leaving slot 2 empty.
        if (isSoloModeSelected) {
            Logger.debug(logTag, "单图模式下不加载示例图片")
            return
        }
        clearAllImages()
        coroutineScope.launch(Dispatchers.IO) {
            try {
                // 将drawable资源转换为图片文件
                val drawable = resources.getDrawable(exampleImageResId, null)
                // A drawable that is not a bitmap is drawn onto a new ARGB_8888 bitmap at its
                // intrinsic size.
                val bitmap = if (drawable is BitmapDrawable) {
                    drawable.bitmap
                } else {
                    val bitmap = Bitmap.createBitmap(
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    bitmap
                }

                // 保存bitmap到文件
                val exampleFile = createTempImageFile()
                FileOutputStream(exampleFile).use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }

                withContext(Dispatchers.Main) {
                    // The slot is set on the main thread just before setImage reads it. open =
                    // false keeps userEditedPrompt as it was.
                    pendingImageIndex = 1
                    setImage(exampleFile.absolutePath, false)
                }
            } catch (e: Exception) {
                Logger.errorWithException(logTag, "Failed to load example image", e)
            }
        }
    }

    /**
     * 键盘监听相关方法
     */
    private fun observeKeyboard() {
        // Infers the keyboard from the visible window frame on every global layout: the keypad
        // height is the root height minus the frame bottom.
        val rootView = binding.root
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.rootView.height
            val keypadHeight = screenHeight - r.bottom

            val wasKeyboardVisible = keyboardVisible
            // More than 200 px counts as open. For example, a root of 2400 and a frame bottom of
            // 1500 give 900, which is open; a bottom of 2350 gives 50, which is closed.
            val currentKeyboardVisible = keypadHeight > 200

            Logger.debug(
                "KeyboardListener",
                "screenHeight: $screenHeight, rect.bottom: ${r.bottom}, keypadHeight: $keypadHeight, " +
                        "currentKeyboardVisible: $currentKeyboardVisible, wasKeyboardVisible: $wasKeyboardVisible"
            )

            // 只有在键盘状态真正发生变化时才触发
            if (wasKeyboardVisible != currentKeyboardVisible) {
                // The state is updated before the callback runs, so layout passes triggered by the
                // callback see the new state and do not fire it again.
                keyboardVisible = currentKeyboardVisible
                keyboardHeight = keypadHeight

                Logger.debug("KeyboardListener", "键盘状态变化: $wasKeyboardVisible -> $currentKeyboardVisible")
                onKeyboardVisibilityChanged(currentKeyboardVisible)
            } else if (currentKeyboardVisible && keypadHeight != keyboardHeight) {
                // 键盘已经显示，但高度发生变化（比如切换输入法）
                keyboardHeight = keypadHeight
                Logger.debug("KeyboardListener", "键盘高度变化: $keypadHeight，重新触发滚动")
                // A height change while the keyboard stays open, such as switching keyboards,
                // triggers the open handling again so the prompt is scrolled back into view.
                onKeyboardVisibilityChanged(true)
            }
        }
    }

    /**
     * When the keyboard opens, page scrolling is blocked, the mask is shown, and the page scrolls
     * twice: right away and 200 ms later. When it closes, page scrolling is restored and the mask
     * is hidden with zero height.
     */
    private fun onKeyboardVisibilityChanged(open: Boolean) {
        Logger.debug("KeyboardListener", "onKeyboardVisibilityChanged: $open")
        val scroll = binding.scrollView
        if (open) {
            Logger.debug("KeyboardListener", "键盘显示 - 开始处理滚动")
            setPromptTouchListener()
            binding.maskView.visibility = View.VISIBLE
            Logger.debug("KeyboardListener", "立即执行滚动")
            scrollToPromptInputPosition()
            scroll.postDelayed({
                Logger.debug("KeyboardListener", "延迟执行滚动到输入框位置")
                scrollToPromptInputPosition()
            }, 200)
        } else {
            Logger.debug("KeyboardListener", "键盘隐藏 - 恢复状态")
            enablePromptTouch()
            binding.maskView.visibility = View.GONE
            val layoutParams = binding.maskView.layoutParams
            layoutParams.height = 0
            binding.maskView.layoutParams = layoutParams
        }
    }

    /**
     * Converts dp to px using the display density, with truncation. For example, 100 at density
     * 2.75 gives 275.
     */
    private fun Int.dpToPx(): Int {
        return (this * resources.displayMetrics.density).toInt()
    }

    /**
     * Does nothing unless the prompt block is visible. The work is posted so it runs after the
     * pending layout pass.
     */
    private fun scrollToPromptInputPosition() {
        Logger.debug("ScrollToPrompt", "scrollToPromptInputPosition 被调用")
        val scroll = binding.scrollView

        // 只有在prompt区域真正可见时才滚动
        if (binding.llPrompt.visibility == View.VISIBLE) {
            Logger.debug("ScrollToPrompt", "Prompt区域可见，开始计算滚动位置")
            scroll.post {
                val screenHeight = resources.displayMetrics.heightPixels
                val topHeight = binding.topBar.height
                val generateHeight = binding.btnGenerate.height

                // prompt输入框顶部的目标位置
                val targetY = resources.getDimensionPixelSize(R.dimen.prompt_top_offset) + topHeight

                // 计算prompt在scrollview中的位置
                val promptRect = Rect()
                // Takes the prompt's top relative to the scroll view plus the current scroll,
                // which is its content offset. Subtracting the target gives the scroll needed to
                // place it at prompt_top_offset below the top bar.
                binding.etPrompt.getGlobalVisibleRect(promptRect)
                val scrollRect = Rect()
                scroll.getGlobalVisibleRect(scrollRect)
                val promptYInScrollView = promptRect.top - scrollRect.top + scroll.scrollY
                val targetScrollY = promptYInScrollView - targetY

                Logger.debug(
                    "ScrollToPrompt",
                    "计算结果 - promptYInScrollView: $promptYInScrollView, targetY: $targetY, targetScrollY: $targetScrollY, 当前scrollY: ${scroll.scrollY}"
                )

                // 动态调整蒙层高度，至少500dp
                val maskHeight = maxOf(screenHeight - topHeight - generateHeight - 100.dpToPx(), 500.dpToPx())
                // The mask is at least 500 dp tall. For example, at density 3 with a 2400 px
                // screen, a 150 px top bar and a 180 px button, 2400 - 150 - 180 - 300 = 1770,
                // which beats 1500.
                val layoutParams = binding.maskView.layoutParams
                layoutParams.height = maskHeight
                binding.maskView.layoutParams = layoutParams

                // Clamped at 0, so a prompt already near the top never produces a negative scroll.
                val finalScrollY = Math.max(0, targetScrollY)
                Logger.debug("ScrollToPrompt", "执行滚动到位置: $finalScrollY")
                scroll.smoothScrollTo(0, finalScrollY)
            }
        } else {
            Logger.debug("ScrollToPrompt", "Prompt区域不可见，跳过滚动")
        }
    }

    /**
     * Lays the ratio list out horizontally with an edge gap before the first item and after the
     * last, and the item gap between items. With a single item, that item gets the edge gap on
     * both sides.
     */
    private fun decorate(view: RecyclerView) {
        view.adapter = ratioAdapter
        view.layoutManager = FixBugLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val edgeSpace = AppContext.get().resources.getDimensionPixelOffset(R.dimen.ratio_item_edge)
        val itemSpace = AppContext.get().resources.getDimensionPixelOffset(R.dimen.ratio_item_gap)
        view.addItemDecoration(
            view.createOffsetDecoration { outRect, position ->
                outRect.left = if (position == 0) edgeSpace else itemSpace
                if (position == (view.adapter?.itemCount ?: 0) - 1) {
                    outRect.right = edgeSpace
                }
            }
        )
    }

    /**
     * The confirm button opens the subscription page; the cancel and extra actions do nothing.
     */
    private fun showLimitDialog() {
        val title = getString(R.string.str_hug_max_limited_des)
        val dialog = ContentDialog2(title, "120", this, "121")
        dialog.listener = (object : BaseAdDialog.AdDialogListener {
            override fun onConfirm() {
                openSubscribe()
            }

            override fun onCancel() {
            }

            override fun onExtraAction() {
            }

            override fun onDismiss() {}
        })
        EventTracker.logEvent("aivideo_limitedpop_show")
        dialog.show()
        dialog.setCancelText(getString(R.string.edit_dialog_ok))
        dialog.setImageResId(R.drawable.ic_dialog_hug_pro)
        dialog.setPositiveText(getString(R.string.str_hug_get_pro))
    }

    private fun showClearPromptDialog() {
        val title = getString(R.string.str_delete_prompt_confirm)
        val dialog = MessageDialog(title, this)
        dialog.listener = (object : BaseAdDialog.AdDialogListener {
            override fun onConfirm() {
                clearPromptText()
            }

            override fun onCancel() {
            }

            override fun onExtraAction() {
            }

            override fun onDismiss() {}
        })
        dialog.show()
        dialog.setDescription(getString(ResourceR.string.mv_str_no))
        dialog.setTitle(getString(ResourceR.string.mv_str_yes))
    }

    /**
     * open_from is "ai_video_" followed by the template identifier, or nothing after the prefix
     * when there is no template.
     */
    private fun openSubscribe() {
        val postcard = ArouterHolder.getInstance().build("/other/subscribe")
            .withString("open_from", "ai_video_" + (template?.let { TemplateIdentifier.getIdentifier(it) } ?: ""))
        postcard.navigate(this)
    }

    /**
     * 打开全屏裁图页面（单图）
     */
    private fun openFullscreenCrop(index: Int) {
        // Sends the slot's path, the ratio size and the solo view's current transform rect to the
        // crop page. The global Edges are captured after navigating, so a cancel can restore them.
        pendingImageIndex = index
        val builder = ArouterHolder.getInstance().build(Const.Router.FULLSCREENCROP)
        builder.withString("key_singlegallery_path", imagePaths[index])
        builder.withSerializable("template_ratio", ratioItem?.size)
        builder.withParcelable("key_crop_image_rect", cropView?.transformRectF)
        builder.navigateForResult(this, 213)
        snapshotCropEdges()
    }

    /**
     * 打开全屏裁图页面（双图）
     */
    private fun openDuoFullscreenCrop(index: Int) {
        pendingImageIndex = index
        // Both duo views share the global Edge values, so this slot's saved non-empty box is
        // loaded back before its transform rect is read and the page is opened.
        cropCoordinates[index]?.takeIf { it.right > it.left && it.bottom > it.top }?.let {
            Edge.LEFT.coordinate = it.left
            Edge.TOP.coordinate = it.top
            Edge.RIGHT.coordinate = it.right
            Edge.BOTTOM.coordinate = it.bottom
        }
        val builder = ArouterHolder.getInstance().build(Const.Router.FULLSCREENCROP)
        builder.withString("key_singlegallery_path", imagePaths[index])
        builder.withSerializable("template_ratio", ratioItem?.size)
        builder.withParcelable("key_crop_image_rect", duoCropViews[index]?.transformRectF)
        builder.navigateForResult(this, 213)
        // Saves this slot's box and its restore runnable for onActivityResult, which restores it
        // on cancel and discards it on success.
        rememberCropState(index)
    }

    /**
     * Captures the current global Edge values into a runnable; only a cancelled solo crop runs it.
     */
    private fun snapshotCropEdges() {
        val left = Edge.LEFT.coordinate
        val top = Edge.TOP.coordinate
        val right = Edge.RIGHT.coordinate
        val bottom = Edge.BOTTOM.coordinate

        pendingCropRunnable = Runnable {
            Edge.LEFT.coordinate = left
            Edge.TOP.coordinate = top
            Edge.RIGHT.coordinate = right
            Edge.BOTTOM.coordinate = bottom
        }
    }

    /**
     * Copies the global Edges into the slot's saved box and registers a runnable that reads the
     * box back at run time, so a later sync for this slot is what gets restored.
     */
    private fun rememberCropState(index: Int) {
        val state = cropCoordinates[index] ?: CropCoordinates().also {
            cropCoordinates.put(index, it)
        }
        state.left = Edge.LEFT.coordinate
        state.top = Edge.TOP.coordinate
        state.right = Edge.RIGHT.coordinate
        state.bottom = Edge.BOTTOM.coordinate

        pendingRunnables.put(index, Runnable {
            cropCoordinates[index]?.let {
                Edge.LEFT.coordinate = it.left
                Edge.TOP.coordinate = it.top
                Edge.RIGHT.coordinate = it.right
                Edge.BOTTOM.coordinate = it.bottom
            }
        })
    }

    /**
     * 动画展开/收起图片区域下方的间距
     * @param show 是否展开
     * @param runnable 动画结束后执行的操作
     */
    private fun toggle(show: Boolean, runnable: Runnable?) {
        // Animates the gap under the image card over 450 ms and runs the runnable when the
        // animation ends. The card height is fixed at image_card_height in every branch.
        val cardHeight: Int
        val parent: View
        val card: View
        val space: View
        // Special templates and single-image templates animate the single-image layout;
        // multi-image templates animate clImages.
        if (isSpecialTemplate()) {
            cardHeight = AppContext.get().resources.getDimensionPixelOffset(R.dimen.image_card_height)
            parent = binding.llSingleImage
            card = binding.flSingleImage
            space = binding.singleBottomSpace
        } else if (isMultiTemplate()) {
            cardHeight = if (binding.tvDuo.isSelected) {
                AppContext.get().resources.getDimensionPixelOffset(R.dimen.image_card_height)
            } else {
                AppContext.get().resources.getDimensionPixelOffset(R.dimen.image_card_height)
            }
            parent = binding.clImages
            card = binding.clImages
            space = binding.multiBottomSpace
        } else {
            cardHeight = AppContext.get().resources.getDimensionPixelOffset(R.dimen.image_card_height)
            parent = binding.llSingleImage
            card = binding.flSingleImage
            space = binding.singleBottomSpace
        }
        val baseSpace = AppContext.get().resources.getDimensionPixelOffset(R.dimen.bottom_space_base)
        val expandSpace = AppContext.get().resources.getDimensionPixelOffset(R.dimen.bottom_space_expand)

        // Expanding goes from 0 to 1 and collapsing from 1 to 0. The gap is base plus the fraction
        // times the expand amount; for example, base 24, expand 120 and a fraction of 0.5 give 84.
        val animator = if (show) {
            ValueAnimator.ofFloat(0f, 1f)
        } else {
            ValueAnimator.ofFloat(1f, 0f)
        }

        animator.duration = 450
        animator.addUpdateListener { animation ->
            val animatedFraction = animation.animatedValue as Float
            // The layout params are changed in place, so requestLayout on the parent is needed on
            // every frame for the new size to take effect.
            card.layoutParams.height = cardHeight
            (space as Space).layoutParams.height = baseSpace + (animatedFraction * expandSpace).toInt()
            parent.requestLayout()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Runs for both directions, and also when the animator is cancelled, since
                // onAnimationEnd follows a cancel.
                runnable?.run()
            }
        })

        animator.start()
    }

    /**
     * Returns without doing anything if no solo photo has been loaded yet. Otherwise it measures
     * where the bitmap sits inside the crop view, border width included, before mapping the rect.
     */
    private fun syncCropRectSingle(baseline: RectF) {
        val bitmap = imageBitmapProvider?.invoke() ?: return
        val strokeWidth = CropPaints.borderPaint(this).strokeWidth
        val bitmapRect = CropRects.bitmapRect(bitmap, cropView, strokeWidth)
        syncCropRectCommon(bitmap, bitmapRect, baseline)
    }

    /**
     * Maps the rect onto the slot's crop view, then stores the resulting global Edges as that
     * slot's saved box so a later openDuoFullscreenCrop reopens with it.
     */
    private fun syncCropRectDuo(baseline: RectF, index: Int) {
        val provider = imageBitmapProviders.get(index) ?: return
        val bitmap = provider.invoke()
        val cropView = duoCropViews.get(index) ?: return
        val strokeWidth = CropPaints.borderPaint(this).strokeWidth
        val bitmapRect = CropRects.bitmapRect(bitmap, cropView, strokeWidth)
        syncCropRectCommon(bitmap, bitmapRect, baseline)

        val state = cropCoordinates.get(index) ?: CropCoordinates().also {
            cropCoordinates.put(index, it)
        }
        state.left = Edge.LEFT.coordinate
        state.top = Edge.TOP.coordinate
        state.right = Edge.RIGHT.coordinate
        state.bottom = Edge.BOTTOM.coordinate
    }

    /**
     * Divides the bitmap-pixel rect by the bitmap-to-view scale and adds the bitmap's on-screen
     * offset. For example, a 1000 by 800 bitmap drawn in a 500 by 400 rect at (20, 50) gives a
     * scale of 2, so baseline (100, 200, 600, 600) becomes edges 70, 150, 320, 350.
     */
    private fun syncCropRectCommon(bitmap: Bitmap, bitmapRect: RectF, baseline: RectF) {
        val scaleX = bitmap.width * 1f / bitmapRect.width()
        val scaleY = bitmap.height * 1f / bitmapRect.height()
        val width = baseline.width() / scaleX
        val height = baseline.height() / scaleY
        val left = baseline.left / scaleX
        val top = baseline.top / scaleY
        val offsetLeft = left + bitmapRect.left
        val offsetTop = top + bitmapRect.top

        Edge.LEFT.coordinate = offsetLeft
        Edge.TOP.coordinate = offsetTop
        Edge.RIGHT.coordinate = offsetLeft + width
        Edge.BOTTOM.coordinate = offsetTop + height
    }

    /**
     * Stores the path under pendingImageIndex, shows that slot's thumbnail, and builds the crop
     * view. Slot 4 gets only the path and the thumbnail, and index 0 is ignored apart from the
     * button refresh.
     */
    internal fun setImage(path: String, open: Boolean = true) {
        val targetIndex = pendingImageIndex
        if (targetIndex > 0) {
            imagePaths.put(targetIndex, path)

            // 显示对应的缩略图
            thumbnailViews[pendingImageIndex]?.visibility = View.VISIBLE

            // 只有当open为true时才设置userEditedPrompt，避免在加载示例图片时影响状态
            if (open) {
                userEditedPrompt = true
                Logger.debug(logTag, "用户选择了自己的图片，设置标记为true")
            }

            val index = pendingImageIndex
            if (index == 1 || index == 2) {
                // 双图模式
                pendingSingleMode = true
                // When both duo slots hold photos and the area is not yet expanded, the area
                // expands first and the view is built after the animation; otherwise the view is
                // built right away.
                if (!loadingShown && !imagePaths[1].isNullOrEmpty() && !imagePaths[2].isNullOrEmpty()) {
                    cropFrameShow { setDuoImage(path) }
                } else {
                    setDuoImage(path)
                }
            } else if (index == 3) {
                // 单图模式
                pendingSingleMode = false
                // Slot 3 was stored just above, so this check passes every time; the expansion
                // then depends only on loadingShown.
                if (!loadingShown && !imagePaths[3].isNullOrEmpty()) {
                    cropFrameShow { setSingleImage(path) }
                } else {
                    setSingleImage(path)
                }
            }
        }
        updateGenerateState()
    }

    /**
     * 设置单图模式的图片
     */
    private fun setSingleImage(path: String) {
        // Shows the placeholder for the slot, then builds the crop view in the container of the
        // same index. A failed decode shows the failure toast and leaves the old view in place.
        slotPlaceholders[pendingImageIndex]?.visibility = View.VISIBLE
        val bitmap = BitmapUtils.decodeFile(path, 1024, 1024)
        if (bitmap != null) {
            inflateCropView(cropContainers[pendingImageIndex], bitmap)
        } else {
            ToastUtil.show(this, getString(R.string.str_generate_failed))
        }
    }

    /**
     * 设置双图模式的图片
     */
    private fun setDuoImage(path: String) {
        // Hides the slot's edit button, then builds the crop view in that slot's frame. A failed
        // decode shows the failure toast.
        slotButtons[pendingImageIndex]?.visibility = View.GONE
        val bitmap = BitmapUtils.decodeFile(path, 1024, 1024)
        if (bitmap != null) {
            inflateDuoCropView(cropFrames[pendingImageIndex], bitmap, pendingImageIndex)
        } else {
            ToastUtil.show(this, getString(R.string.str_generate_failed))
        }
    }

    /**
     * Replaces the solo crop view: it removes the old view and recycles the bitmap kept in its
     * tag, so the old bitmap must not be used after this point.
     */
    private fun inflateCropView(container: FrameLayout, bitmap: Bitmap) {
        // 释放旧裁图视图持有的图片
        cropView?.let { oldView ->
            val parent = oldView.parent as ViewGroup?
            if (parent != null) {
                parent.removeAllViews()
                val oldBitmap = oldView.tag as Bitmap?
                oldBitmap?.recycle()
                oldView.tag = null
            }
        }

        // The bitmap is stored in the tag so the next replacement or clearAllImages can recycle
        // it.
        val view = CropImageView(this).apply {
            setImageBitmap(bitmap)
            // 保存图片以便之后回收
            tag = bitmap
            setGuidelines(0)
            val color = resources.getColor(R.color.crop_mask)
            setCropMaskBackgroundColor(color)
            setOverlayBackground(color.withAlpha(0.75f))
            setSizeTextVisible(false)
            setCornersVisible(false)
            setBorderVisible(false)
        }

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        container.removeAllViews()
        container.addView(view, params)
        view.setFixedAspectRatio(true)

        // The provider is installed only when a ratio is applied. Until a ratio is set, crop()
        // returns null and the solo generate fails with a toast.
        val callback: (ImageRatio) -> Unit = { ratio ->
            view.setAspectRatio(ratio.size.second, ratio.size.first)
            promptProvider = {
                val file = createTempImageFile()
                FileOutputStream(file).use {
                    view.croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
                file.absolutePath
            }
        }
        cropCallback = callback
        // If a ratio is already chosen it is applied immediately, so a newly loaded photo can be
        // generated without tapping a ratio.
        ratioItem?.let { currentRatio ->
            callback(currentRatio)
            view.setAspectRatio(currentRatio.size.second, currentRatio.size.first)
        }

        // Keeps the decoded bitmap for syncCropRectSingle, which maps crop-page rects using its
        // real size.
        imageBitmapProvider = { bitmap }
        cropView = view
    }

    /**
     * Per-slot version of inflateCropView for slots 1 and 2. It does nothing when the frame for
     * that index is not registered.
     */
    private fun inflateDuoCropView(container: FrameLayout?, bitmap: Bitmap, index: Int) {
        if (container == null) return
        // 释放旧裁图视图持有的图片
        duoCropViews[index]?.let { oldView ->
            val parent = oldView.parent as ViewGroup?
            if (parent != null) {
                parent.removeAllViews()
                val oldBitmap = oldView.tag as Bitmap?
                oldBitmap?.recycle()
                oldView.tag = null
            }
        }

        val view = CropImageView(this).apply {
            setImageBitmap(bitmap)
            // 保存图片以便之后回收
            tag = bitmap
            // Disables the crop view's scene-name child, if it has one, in the duo cards.
            findViewById<View>(R.id.crop_image_view_scene_name)?.apply {
                isEnabled = false
            }
            setGuidelines(0)
            val color = resources.getColor(R.color.crop_mask)
            setCropMaskBackgroundColor(color)
            setOverlayBackground(color.withAlpha(0.75f))
            setSizeTextVisible(false)
            setCornersVisible(false)
            setBorderVisible(false)
        }

        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        container.removeAllViews()
        container.addView(view, layoutParams)
        view.setFixedAspectRatio(true)
        // Each ratio change reapplies the ratio and installs a fresh output provider for this
        // slot. duoCropImage returns null until this has run once.
        cropCallbacks.put(index, { ratio: ImageRatio ->
            view.setAspectRatio(ratio.size.second, ratio.size.first)
            stringProviders.put(index, {
                val file = createTempImageFile()
                FileOutputStream(file).use {
                    view.croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
                file.absolutePath
            })
        })
        ratioItem?.let { currentRatio ->
            cropCallbacks[index]?.invoke(currentRatio)
            view.setAspectRatio(currentRatio.size.second, currentRatio.size.first)
        }
        imageBitmapProviders.put(index, { bitmap })
        duoCropViews.put(index, view)
        // Gives the slot an empty saved box on its first photo; an existing box is kept, so a
        // replaced photo keeps its previous crop position.
        if (cropCoordinates[index] == null) {
            cropCoordinates.put(index, CropCoordinates())
        }
    }

    /**
     * 创建指导对话框
     */
    private fun createGuideDialog(): WebpGuideVideoDialog {
        // The guide animation and gesture image depend on the current mode, which is why mode
        // switches rebuild this dialog.
        return if (isSoloModeSelected) {
            createWebpGuideVideoDialog(
                ResourceR.raw.hug_webp_tools_s,
                ResourceR.drawable.guide_hug_tools_s_gesture
            )
        } else {
            createWebpGuideVideoDialog(
                ResourceR.raw.hug_webp_tools_b,
                ResourceR.drawable.guide_hug_tools_b_gesture
            )
        }
    }
}
