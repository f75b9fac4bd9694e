/*
 * Runs a filter-editing screen where a photo strip picks an element, a filter list picks a filter,
 * and a seek bar sets the filter's strength, all driving one render preview. The element list
 * comes from the launching intent and loads asynchronously. The filter list stays invisible until
 * loading succeeds, and a failed load closes the screen. Each filter or strength change is also
 * sent to the off-screen tmpRenderLayout. On confirm, saveElements uses that layout and returns
 * the elements and the apply-all flag as the result. doApplyAll is shared state that the title and
 * icon toggle and that every applyFilter call receives.
 */
package com.cydelor.edit.filter

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import app.billing.BlockKeyProvider
import app.tracking2.EventTracker
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.constance.Const
import com.cydelor.base.util.overrideCloseTransition
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.AnimRes
import com.cydelor.edit.LayoutRes
import com.cydelor.edit.StringRes
import com.cydelor.mediabridgelib.bean.Filter
import toast.ToastUtil
import ui.binding.MvFilterBinding

class FilterActivity : BaseEditActivity(), FilterRecyclerAdapter.OnFilterItemClickListener,
    MvFilterPhotoLayout.OnPhotoItemClickListener, BlockKeyProvider {
    companion object

    /**
     * Index of the highlighted element; it is seeded from the "key_index" extra and updated on
     * each photo selection.
     */
    private var selectedIndex = 0
    private lateinit var binding: MvFilterBinding
    private var selectedFilter: Filter? = null
    /**
     * Bound through setSelectedState; set back to false after a filter click is applied and on
     * every resume.
     */
    private val loading = MutableLiveData(false)
    /**
     * Starts true, is overwritten from the "key_valide0" extra, is flipped by title and icon
     * clicks, and is returned in the result on save.
     */
    private val doApplyAll = MutableLiveData(true)
    /**
     * Computed once from the device performance score; only seek-bar changes pass it to
     * applyFilter, while filter clicks always pass true.
     */
    private val supportsNewRender = DeviceUtils.getPerformanceScore() > 1092000
    /**
     * One listener shared by all callers and attached only while the bar is visible; because it
     * acts only when fromUser is true, progress set in code never reapplies intensity.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                applyIntensity(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            Logger.debug("FilterActivity", "Start tracking touch!")
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            Logger.debug("FilterActivity", "Stop tracking touch!")
        }
    }

    private fun resetLoading() {
        loading.value = false
    }

    /**
     * Maps progress 0..100 to a 0..1 strength, so 60 becomes 0.6, and updates the preview. If an
     * element is current and doApplyAll holds a value, the off-screen render is also updated with
     * the label "noChange".
     */
    private fun applyIntensity(progress: Int) {
        val intensity = progress / 100.0f
        binding.renderLayout.setStrength(intensity)
        binding.mvFilterPhotoLayout.currentElement?.let {
            doApplyAll.value?.let { applyAll ->
                binding.tmpRenderLayout.applyFilter(
                    supportsNewRender,
                    binding.mvFilterPhotoLayout,
                    it.filter,
                    applyAll,
                    intensity,
                    "noChange"
                )
            }
        }
    }

    /**
     * Detaches the photo, filter and seek-bar listeners on destroy so those views stop calling
     * back into this activity.
     */
    private fun clearListeners() {
        binding.mvFilterPhotoLayout.setOnItemClickListener(null)
        binding.mvFilterListView.setOnFilterItemClick(null)
        binding.progressBar.setOnSeekBarChangeListener(null)
    }

    /**
     * The isShown checks keep repeated calls from restarting a running animation or cancelling one
     * twice.
     */
    private fun updatePanelVisibility(visible: Boolean) {
        if (visible) {
            if (!binding.lottieView.isShown) {
                binding.lottieView.visibility = View.VISIBLE
                binding.lottieView.playAnimation()
            }
        } else {
            if (binding.lottieView.isShown) {
                binding.lottieView.visibility = View.GONE
                binding.lottieView.cancelAnimation()
            }
        }
    }

    /**
     * A null filter is ignored. The strength falls back to the list's default unless the current
     * element has a value stored under this filter's path; a stored 0.4 puts the bar at 40.
     */
    override fun onFilterItemClick(filter: Filter?, category: String?, defaultIntensity: Float) {
        filter?.run {
            selectedFilter = this
            EventTracker.logEventWithParam("mvEdit_filter_use_click", "filter", category ?: "")
            var current = defaultIntensity
            binding.mvFilterPhotoLayout.currentElement?.let {
                if (it.intensityMap.containsKey(this.path))
                    current = it.intensityMap[this.path]!!
            }
            // "Origin" hides the bar with INVISIBLE so it keeps its space, and the check below
            // then skips attaching the listener.
            binding.progressBar.visibility =
                if (this.englishName == "Origin") View.INVISIBLE else View.VISIBLE
            binding.progressBar.progress = (100 * current).toInt()
            if (binding.progressBar.visibility == View.VISIBLE)
                binding.progressBar.setOnSeekBarChangeListener(seekBarListener)
            binding.renderLayout.setFilter(this, current)
            doApplyAll.value?.let {
                binding.tmpRenderLayout.applyFilter(
                    true,
                    binding.mvFilterPhotoLayout,
                    this,
                    it,
                    current,
                    category
                )
                // Reset happens only inside the let, so only when doApplyAll holds a value.
                resetLoading()
            }
        }
    }


    /**
     * Re-syncs the bar, list and preview to the tapped element. The listener is removed first so
     * the progress reset cannot reach applyIntensity. The default strength is 0.75, which gives
     * progress 75.
     */
    override fun onPhotoItemSelected(index: Int, element: StaticElement) {
        var f = 0.75f
        selectedIndex = index
        binding.progressBar.setOnSeekBarChangeListener(null)
        element.filter?.run {
            binding.progressBar.visibility =
                if (this.englishName == "Origin") View.INVISIBLE else View.VISIBLE
        }
        binding.mvFilterPhotoLayout.currentElement?.let {
            if (element.intensityMap.containsKey(element.filter?.path)) {
                f = it.intensityMap[element.filter?.path]!!
            }
        }
        binding.progressBar.progress = (100 * f).toInt()
        if (binding.progressBar.visibility == View.VISIBLE)
            binding.progressBar.setOnSeekBarChangeListener(seekBarListener)
        binding.mvFilterListView.setSelectFilter(element.filter)
        binding.renderLayout.setImage(element)
        element.filter?.run {
            binding.renderLayout.setFilter(this, f)
        }
    }

    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * Closes without setResult, so the caller receives no edited elements; the close transition is
     * applied after finish.
     */
    fun onCancelClick(v: View) {
        finish()
        overrideCloseTransition(
            AnimRes.close_enter,
            AnimRes.close_exit
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, LayoutRes.activity_mv_filter)
        // When the notch height differs from the default, the bottom divider takes that height.
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.bottomDivider.layoutParams.height = statusBarHeightNotch
        }
        binding.includedPanel?.titleText?.setText(StringRes.filter_title)

        binding.setSelectedState(loading)
        binding.setLoadingState(doApplyAll)
        // Lets the bound loading and doApplyAll LiveData update the views as their values change.
        binding.lifecycleOwner = this
        // The three custom views observe this lifecycle and are removed again in onDestroy.
        lifecycle.addObserver(binding.renderLayout)
        lifecycle.addObserver(binding.mvFilterPhotoLayout)
        lifecycle.addObserver(binding.mvFilterListView)

        doApplyAll.value = intent.getBooleanExtra("key_valide0", true)
        selectedIndex = intent.getIntExtra("key_index", selectedIndex)

        // With no element list there is nothing to edit, so the screen closes before any click
        // listener is set.
        val elementList = intent.getParcelableArrayListExtra<StaticElement>("elementList")
        if (elementList == null) {
            finish()
            return
        }
        // The close icon follows the seek bar's visibility
        binding.progressBar.visibilityListener = {
            binding.closeIcon.visibility = it
        }
        // The loading animation stays up until the preview reports that the element image is set.
        updatePanelVisibility(true)
        val layout = binding.mvFilterPhotoLayout
        binding.mvFilterListView.visibility = View.INVISIBLE
        // First callback runs once the elements are ready, the second when loading fails
        layout.loadElements(elementList, selectedIndex, {
            // If no element exists at the launch index, the success callback only reveals the
            // filter list.
            layout.getElement(selectedIndex)?.let {
                binding.mvFilterListView.setSelectFilter(it.filter)
                // The bar is hidden when the element has no filter path or uses "Origin".
                binding.progressBar.visibility =
                    if (it.filterPath.isNullOrEmpty() || it.filter?.englishName == "Origin") View.INVISIBLE
                    else View.VISIBLE
                var processValue = 0.75f
                // A stored strength for the element's filter path overrides 0.75; 0.3 would set
                // progress to 30.
                if (it.intensityMap.containsKey(it.filter?.path)) {
                    layout.currentElement?.intensityMap?.get(it.filter?.path)?.let { value ->
                        processValue = value
                    }
                }
                binding.progressBar.progress = (100 * processValue).toInt()
                binding.progressBar.setOnSeekBarChangeListener(seekBarListener)
                binding.renderLayout.setImage(it) {
                    updatePanelVisibility(false)
                }
                it.filter?.run {
                    binding.renderLayout.setFilter(this, processValue)
                }
            }
            binding.mvFilterListView.visibility = View.VISIBLE
        }, {
            // On a load failure the screen shows a toast and closes without a result.
            ToastUtil.show(this, getString(StringRes.load_failed))
            finish()
        })
        layout.setOnItemClickListener(this)
        binding.mvFilterListView.setOnFilterItemClick(this)
        binding.titleText.setOnClickListener {
            // The !! relies on doApplyAll always holding a Boolean, which it does from
            // construction and from getBooleanExtra.
            doApplyAll.value = !doApplyAll.value!!
        }
        binding.filterIcon.setOnClickListener {
            doApplyAll.value = !doApplyAll.value!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(binding.renderLayout)
        lifecycle.removeObserver(binding.mvFilterPhotoLayout)
        lifecycle.removeObserver(binding.mvFilterListView)
        clearListeners()
    }

    /**
     * Back closes the screen like cancel, with no result and the close transition, and returns
     * false for the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.debug("FilterActivity", "Back key to finish!")
            finish()
            overrideCloseTransition(
                AnimRes.close_enter,
                AnimRes.close_exit
            )
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Clears leftover loading state whenever the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        resetLoading()
    }

    /**
     * ClickUtils.canClick gates repeated taps. The save runs through tmpRenderLayout, and its
     * callback switches to the UI thread, hides the animation and returns the elements and flag
     * with RESULT_OK. The save event is logged right after the save starts, not when it completes.
     */
    fun onSureClick(v: View) {
        if (!ClickUtils.canClick()) {
            return
        }
        updatePanelVisibility(true)
        binding.mvFilterPhotoLayout.saveElements(binding.tmpRenderLayout) {
            runOnUiThread {
                updatePanelVisibility(false)
                val intent = Intent()
                intent.putParcelableArrayListExtra("elementList", it as ArrayList<StaticElement>?)
                intent.putExtra("key_valide0", doApplyAll.value)
                setResult(RESULT_OK, intent)
                finish()
                overrideCloseTransition(
                    AnimRes.close_enter,
                    AnimRes.close_exit
                )
            }
        }
        selectedFilter?.run {
            this.englishName?.let {
                EventTracker.logEventWithParam("mvEdit_filter_save", "filter_name", it)
            }
        }
    }

    /**
     * Key this screen reports through BlockKeyProvider.
     */
    override fun getKey(): String {
        return "/edit/videofilter"
    }
}
