/*
 * Lets the user enlarge a picked photo, either by a fixed zoom percentage or to a chosen aspect
 * ratio, and then passes a downscaled copy plus the expand settings to a task screen. A two-page
 * ViewPager2, switched only by the two tab labels, holds the percentage node bar and the ratio
 * list. Selecting a page calls setCurrentExpandMode, which reconfigures AiExpandView and closes
 * the screen if the view rejects the image. The generate button runs startGenerate: it decodes the
 * photo off the main thread, builds ExpandParams and saves a JPEG, then runs generateRunnable
 * either directly or after a reward ad. proportionIndex, the selected ratio and the current page
 * survive recreation through the saved instance state.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.advanceditor.photoedit.filter.FixBugLinearLayoutManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.ExpandMode
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.util.navigate
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.ColorRes
import com.cydelor.edit.DrawableRes
import com.cydelor.edit.StringRes
import com.cydelor.edit.view.AiExpandView
import com.cydelor.edit.view.NodePointProcessBar
import app.billing.BlockKeyProvider
import app.tracking2.EventTracker
import app.effect.ExpandParams
import app.effect.ImageRatio
import app.edit.adapter.LabelSelectorAdapter
import bitmap.BitmapLoader
import toast.ToastUtil
import ui.binding.AiExpandLayoutBinding
import ui.binding.FilterListBinding
import ui.binding.NodePointBarBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiPhotoExpandActivity : AiPhotoEditBaseActivity(), BlockKeyProvider {

    companion object {
        /**
         * zoomLabels and zoomPercents are parallel lists, so the same index picks both the label
         * shown on the node bar and the percent sent to the view; for example, index 2 gives
         * "150%" and 150.
         */
        private val zoomLabels = listOf("110%", "125%", "150%", "200%", "300%")
        private val zoomPercents = listOf(110, 125, 150, 200, 300)
    }

    override fun getKey() = "/edit/aiphotoexpand"
    override val logTag = "AiPhotoExpandActivity"
    override val backButton: View
        get() {
            return binding.textItem.btnIcon
        }
    override val adContainer: ViewGroup
        get() {
            return binding.frameLayout
        }
    override val cropContainer: ViewGroup
        get() {
            return binding.frameLayout2
        }
    override val replaceButton: View
        get() {
            return binding.textItem.tvText
        }
    override val notchView: View
        get() {
            return binding.space
        }

    /**
     * Assigned in onCreate; isViewReady reports whether that has happened, and every view getter
     * above throws until then.
     */
    private lateinit var binding: AiExpandLayoutBinding
    private var expandParams: ExpandParams? = null
    private var savePath: String? = null
    /**
     * Holds the result of the last setProportionMode or setFreeMode call; false makes
     * finishIfNotExpanded close the screen.
     */
    private var expandSuccess = true
    /**
     * 0 is the percentage page and 1 is the ratio page; it is restored from state and read once in
     * doOnPreDraw to click the matching tab.
     */
    private var currentPage = 0
    private val tabIndices = setOf(0, 1, 2)
    /**
     * Index into zoomPercents; the default 2 selects 150.
     */
    private var proportionIndex = 2
    /**
     * Each pair matches its label's ratio; for example, 720/1280 reduces to 9/16.
     */
    private val ratioItems = listOf(
        ImageRatio("9:16", DrawableRes.ratio916, Pair(720, 1280)),
        ImageRatio("2:3", DrawableRes.ratio23, Pair(800, 1200)),
        ImageRatio("3:4", DrawableRes.ratio34, Pair(900, 1200)),
        ImageRatio("1:1", DrawableRes.ratio11, Pair(1024, 1024))
    )

    /**
     * A single adapter is shared by every FreeRatioViewHolder, so the selection survives page
     * rebinds; a pick redraws the view without keeping state, and it needs galleryPath to be set.
     */
    private val ratioAdapter by lazy {
        LabelSelectorAdapter(ratioItems).apply {
            setOnItemSelectedListener { item ->
                Logger.debug(logTag, "onItemClick: $item")
                EventTracker.logEventWithParams("tools_expand_ratio_click", mapOf(
                    "from" to "Free",
                    "ratio" to item.ratio.replace(":", "_")))
                refreshExpandView(binding.aiExpandView, galleryPath!!, false, false)
            }
        }
    }

    /**
     * Read from the crop container at call time, so it is 0 until that view has been laid out.
     */
    private val previewWidth: Int
        get() {
            return binding.frameLayout2.width
        }
    private val previewHeight: Int
        get() {
            return binding.frameLayout2.height
        }

    /**
     * Runs either straight from startGenerate or as the reward ad callback; it releases the ad,
     * then sends the saved image path, the template and the JSON params to the task route.
     */
    private val generateRunnable = Runnable {
        releaseAd()
        ArouterHolder.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "tool_expand")
            .withStringArrayList("intent_photo_path", arrayListOf(savePath.toString()))
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
            .withString("tool_params", expandParams?.toJson().toString())
            .navigate(this@AiPhotoExpandActivity)
    }

    /**
     * Shows a toast and closes the screen when the view refused the current mode or image.
     */
    private fun finishIfNotExpanded() {
        if (!expandSuccess) {
            ToastUtil.show(this, getString(StringRes.expandUnsupported))
            this.finish()
        }
    }

    private fun startGenerate() {
        // Both fields are cleared first so that the main-thread check below only sees values
        // produced by this run.
        expandParams = null
        savePath = null
        lifecycleScope.launch(Dispatchers.Default) {
            // Read on a background thread; it throws if no photo has been picked.
            val path = galleryPath!!
            // The name after the last '/', without its last extension; "/dcim/a.b.jpg"
            // gives "a.b".
            val fileName = path.substringAfterLast("/").substringBeforeLast(".")
            val maxOrigin = BitmapUtils.decodeFile(path, 1024, 1024)
            val maxPreview = BitmapUtils.decodeFile(path, 768, 768)

            if (maxOrigin != null && maxPreview != null) {
                // Expand offsets are measured on the larger bitmap and scaled to the saved preview
                val scaleXY = maxPreview.width.toFloat() / maxOrigin.width

                val params = ExpandParams()
                // Proportion mode sends only the percent and the preview size, while free mode
                // sends the four edge offsets as well.
                if (binding.aiExpandView.expandMode == ExpandMode.EXPAND_PROPORTION_MODE) {
                    params.mode = ExpandMode.EXPAND_PROPORTION_MODE
                    params.ratio = zoomPercents[proportionIndex]
                    params.height = maxPreview.height
                    params.width = maxPreview.width
                } else {
                    val location = binding.aiExpandView.location
                    params.mode = ExpandMode.EXPAND_FREE_MODE
                    // toInt truncates, so 133.7 becomes 133.
                    params.left = (location.left * scaleXY).toInt()
                    params.top = (location.top * scaleXY).toInt()
                    params.right = (location.right * scaleXY).toInt()
                    params.bottom = (location.bottom * scaleXY).toInt()
                    params.height = maxPreview.height
                    params.width = maxPreview.width
                }
                expandParams = params
                Logger.debug(logTag, "generate: ExpandParams: ${expandParams?.toJson()}")

                // A single-level mkdir is enough because filesDir itself exists.
                val saveDir = applicationContext.filesDir.absolutePath + File.separator + "expand"
                val parentFile = File(saveDir)
                if (!parentFile.exists()) {
                    parentFile.mkdir()
                }

                // The name comes from the source file's base name, so "a.b" saves to
                // expand_a.b.jpg, and a later photo with the same base name overwrites it.
                val bitmapSavePath = saveDir + File.separator + "expand_" + fileName + ".jpg"
                savePath = bitmapSavePath
                BitmapLoader.save(maxPreview, bitmapSavePath)
                // Both bitmaps are recycled only after the save, since the preview is the bitmap
                // being written.
                maxPreview.recycle()
                maxOrigin.recycle()
                Logger.debug(logTag, "bitmapSavePath: $savePath")
                // The work returns to the main thread for navigation, and it stops if the activity
                // was destroyed while decoding or saving.
                runOnUiThread {
                    if (isActivityDestroyed()) {
                        return@runOnUiThread
                    }
                    // These fields are shared with any later startGenerate call, which nulls them
                    // first, so they are checked again here.
                    if (!savePath.isNullOrEmpty() && expandParams != null) {
                        Logger.debug(logTag, "To process:  $galleryPath")

                        // VIP or debug users skip the reward ad.
                        if (AppPreferences.isVipOrDebug(false)) {
                            generateRunnable.run()
                        } else {
                            showRewardAd(generateRunnable)
                        }
                    }
                }
            } else {
                // This branch is reached when either decode returned null.
                withContext(Dispatchers.Main) {
                    ToastUtil.show(
                        this@AiPhotoExpandActivity,
                        this@AiPhotoExpandActivity.getString(StringRes.imageLoadFailed)
                    )
                }
            }
        }
    }

    /**
     * This is page 0; the node bar is set up once in init, and each valid node click updates
     * proportionIndex and redraws the view while keeping its state.
     */
    inner class ProportionViewHolder(private val binding: NodePointBarBinding) : RecyclerView.ViewHolder(binding.root) {
        private inner class ProportionNodeClickListener(val activity: AiPhotoExpandActivity) : NodePointProcessBar.OnNodeClickListener {
            override fun onNodeClick(index: Int) {
                Logger.debug(activity.logTag, "onNodeClick: current: ${activity.proportionIndex}, index: $index")
                // Indexes outside zoomPercents are ignored.
                if (index >= 0 && index < zoomPercents.size) {
                    EventTracker.logEventWithParams("tools_expand_ratio_click", mapOf(
                        "from" to "Proportion",
                        "ratio" to zoomLabels[index]))
                    // 300 is the largest percent; the tip is shown, but the selection is still
                    // applied.
                    if (zoomPercents[index] == 300) {
                        ToastUtil.show(activity, activity.getString(StringRes.maxRatioTip))
                    }
                    activity.proportionIndex = index
                    activity.refreshExpandView(activity.binding.aiExpandView, activity.galleryPath!!, true, false)
                }
            }
        }

        init {
            binding.progressBar.setNodes(zoomLabels, tabIndices)
            binding.progressBar.setNodeClickListener(ProportionNodeClickListener(this@AiPhotoExpandActivity))
        }
    }

    /**
     * This is page 1; it attaches the shared ratioAdapter to a horizontal list, with a decoration
     * sized by the item count.
     */
    inner class FreeRatioViewHolder(private val binding: FilterListBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.recyclerView.apply {
                adapter = ratioAdapter
                layoutManager = FixBugLinearLayoutManager(this@AiPhotoExpandActivity, RecyclerView.HORIZONTAL, false)
                addItemDecoration(binding.recyclerView.ratioDecoration(ratioAdapter.getItems().size))
            }
        }
    }

    /**
     * Re-applies whichever mode the view already has; if the mode is neither of the two, nothing
     * is redrawn and expandSuccess keeps its old value.
     */
    private fun refreshExpandView(view: AiExpandView, path: String, keepState: Boolean, clear: Boolean) {
        Logger.debug(logTag, "refresh: ${view.expandMode}, index: $proportionIndex")
        if (view.expandMode == ExpandMode.EXPAND_PROPORTION_MODE) {
            setCurrentExpandMode(view, ExpandMode.EXPAND_PROPORTION_MODE, path, keepState, clear)
        } else if (view.expandMode == ExpandMode.EXPAND_FREE_MODE) {
            setCurrentExpandMode(view, ExpandMode.EXPAND_FREE_MODE, path, keepState, clear)
        }
    }

    private fun setCurrentExpandMode(view: AiExpandView, current: ExpandMode, path: String, keepState: Boolean, clear: Boolean) {
        Logger.debug(logTag, "setExpandMode: $current, index: $proportionIndex")
        if (current == ExpandMode.EXPAND_PROPORTION_MODE) {
            // Height is passed before width, and the percent is taken from the current
            // proportionIndex.
            expandSuccess = view.setProportionMode(keepState, previewHeight, previewWidth, zoomPercents[proportionIndex], path, clear)
        } else if (current == ExpandMode.EXPAND_FREE_MODE) {
            expandSuccess = view.setFreeMode(previewHeight, previewWidth, ratioAdapter.getSelectedItem(), path, clear)
        }
        // Runs after either branch, so any refused mode switch closes the screen.
        finishIfNotExpanded()
    }

    /**
     * selectTabStyle and deselectTabStyle must be applied as a pair so that exactly one tab shows
     * the indicator, the bold 16sp text and the selected state.
     */
    private fun selectTabStyle(view: TextView) {
        view.isSelected = true
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, DrawableRes.tabIndicator)
        view.setTextColor(ContextCompat.getColor(this, ColorRes.tabSelected))
        view.textSize = 16f
        view.typeface = Typeface.DEFAULT_BOLD
    }

    private fun deselectTabStyle(view: TextView) {
        view.isSelected = false
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        view.setTextColor(ContextCompat.getColor(this, ColorRes.tabNormal))
        view.textSize = 15f
        view.typeface = Typeface.DEFAULT
    }

    /**
     * VIP hides the lock icon and the banner container; for other users only the icon is shown
     * again, and the banner container is left as it is. It is called again from onResume so that a
     * purchase shows up on return.
     */
    private fun updateAdVisibility() {
        val bool = AppPreferences.isVipOrDebug(false)
        if (bool) {
            binding.overlayItem.iconLeft.visibility = View.GONE
            binding.frameLayout.visibility = View.GONE
        } else {
            binding.overlayItem.iconLeft.visibility = View.VISIBLE
        }
    }

    override val isViewReady: Boolean
        get() {
            return ::binding.isInitialized
        }

    override fun initViews() {
        super.initViews()
        binding.viewPager.apply {
            // A limit of 2 keeps both pages built, so the ratio list is not rebuilt on each
            // switch.
            offscreenPageLimit = 2
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount(): Int {
                    return 2
                }

                override fun getItemViewType(position: Int): Int {
                    // View type 1 is the percentage bar and 2 is the ratio list.
                    return if (position == 0) 1 else 2
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return if (viewType == 1) {
                        val inflate = NodePointBarBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                        ProportionViewHolder(inflate)
                    } else {
                        val inflate = FilterListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                        FreeRatioViewHolder(inflate)
                    }
                }

                // Empty because each holder configures itself in its init block.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                }
            }
            // This callback is the place where the view's mode actually changes; a switch never
            // keeps the previous state or clears it.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    Logger.debug(logTag, "onPageSelected: $position")
                    currentPage = position
                    if (position == 0) {
                        setCurrentExpandMode(binding.aiExpandView, ExpandMode.EXPAND_PROPORTION_MODE, galleryPath!!, false, false)
                    } else {
                        setCurrentExpandMode(binding.aiExpandView, ExpandMode.EXPAND_FREE_MODE, galleryPath!!, false, false)
                    }
                }
            })
            // Swiping is disabled, so pages change only through the tab clicks below.
            setUserInputEnabled(false)
        }

        binding.textView.setOnClickListener {
            binding.viewPager.setCurrentItem(0)
            selectTabStyle(binding.textView)
            deselectTabStyle(binding.textView2)
        }

        binding.textView2.setOnClickListener {
            binding.viewPager.setCurrentItem(1)
            selectTabStyle(binding.textView2)
            deselectTabStyle(binding.textView)
        }

        // On the first pre-draw, this clicks the tab that matches the restored page, which sets
        // the pager item and styles both tabs.
        binding.viewPager.doOnPreDraw {
            if (currentPage > 0) {
                binding.textView2.performClick()
            } else {
                binding.textView.performClick()
            }
        }

        // Clicks are passed through ClickUtils.canClick; the analytics value joins the group name
        // (spaces turned into underscores, or "none") and the resource id.
        binding.overlayItem.root.applyPressScale().setOnClickListener {
            if (ClickUtils.canClick()) {
                if (templateItem != null) {
                    EventTracker.logEventWithParams("tools_template_generate_click", mapOf(
                        "templates" to "${templateItem?.groupName?.replace(" ", "_") ?: "none"}_${templateItem?.resId}"))
                }
                startGenerate()
            }
        }
        updateAdVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before inflating if the base class already ended the activity.
        if (isActivityDestroyed()) {
            return
        }
        binding = AiExpandLayoutBinding.inflate(layoutInflater)
        setContentView(binding.layoutRoot)

        if (savedInstanceState != null) {
            // The ratio is restored by its label rather than its index; an unknown label leaves
            // the adapter's default selection.
            val lastRatio = savedInstanceState.getString("___RATIO_NAME___")
            if (lastRatio != null) {
                val lastRatioIndex = ratioAdapter.getItems().indexOfFirst { it.ratio == lastRatio }
                if (lastRatioIndex != -1) {
                    ratioAdapter.setSelectedIndex(lastRatioIndex)
                }
            }
            // Falls back to 2 (150%) and to the percentage page when the keys are absent.
            proportionIndex = savedInstanceState.getInt("___PROPORTION_INDEX___", 2)
            currentPage = savedInstanceState.getInt("___CURRENT_PAGE___", 0)
        }

        // Any "finishAiExpand" event closes this screen; the observer is tied to this activity's
        // lifecycle.
        LiveEventBus.get("finishAiExpand", String::class.java).observe(this, object : Observer<String> {
            override fun onChanged(event_key: String) {
                Logger.debug(logTag, "event_key:$event_key")
                this@AiPhotoExpandActivity.finish()
            }
        })

        initViews()
        loadBannerAd()
        if (templateItem != null) {
            EventTracker.logEventWithParams("tools_edit_show", mapOf("from" to TemplateIdentifier.getIdentifier(templateItem!!)))
        }
    }

    override fun onResume() {
        super.onResume()
        updateAdVisibility()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("___PROPORTION_INDEX___", proportionIndex)
        outState.putString("___RATIO_NAME___", ratioAdapter.getSelectedItem().ratio)
        // Saves the pager's live item instead of currentPage.
        outState.putInt("___CURRENT_PAGE___", binding.viewPager.currentItem)
    }

    override fun openGalleryPicker() {
        if (templateItem != null) {
            EventTracker.logEventWithParams("tools_ratio_photo_replace_click", mapOf(
                "templates" to "${templateItem?.groupName?.replace(" ", "_") ?: "none"}_${templateItem?.resId}"))
        }
        super.openGalleryPicker()
    }

    override fun onCropContainerChanged() {
        // A change of the crop container redraws with both keepState and clear set.
        refreshExpandView(binding.aiExpandView, galleryPath!!, true, true)
    }

    override fun onPathSelected(path: String) {
        // The view is redrawn with the new path before galleryPath is updated, so if the view
        // refuses the image and the screen finishes, galleryPath is still updated afterwards.
        refreshExpandView(binding.aiExpandView, path, true, true)
        galleryPath = path
    }
}
