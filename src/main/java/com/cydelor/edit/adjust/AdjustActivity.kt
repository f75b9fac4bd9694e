/*
 * Hosts an editing screen for one layer of the shared static edit component, whose id arrives in
 * the "key_mv_layer" extra, along with a template ratio. onCreate reads the extras and fetches the
 * component, then waits for the first layout pass. After that pass it sizes the edit area,
 * attaches the manual edit views and builds a horizontal list of the layer's media items. Clicking
 * an item switches which layer is enabled. Exiting goes through a confirm dialog when the
 * component reports changes. onDestroy detaches the edit view and clears the adjust source.
 */
package com.cydelor.edit.adjust

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.util.overrideCloseTransition
import com.cydelor.base.view.DialogHelper
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.AnimRes
import com.cydelor.edit.ColorRes
import com.cydelor.edit.DimenRes
import com.cydelor.edit.StringRes
import com.cydelor.edit.addOnceGlobalLayoutListener
import com.cydelor.iaa.sdk.common.EventStore
import com.calnonex.component.base.FloatUtils
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.adsorption.AdsorptionManager
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import app.billing.BlockKeyProvider
import ui.binding.FilterPanelBinding

class AdjustActivity : BaseEditActivity(), BlockKeyProvider {
    private lateinit var staticEditComponent: IStaticEditComponent
    private lateinit var binding: FilterPanelBinding
    /**
     * Assigned in onCreate only when the extra is non-empty; otherwise the activity finishes
     * before this is set.
     */
    private lateinit var selectedLayerId: String
    /**
     * Created only when the layer's cell view exists and is not a blend, so show and dismiss do
     * nothing in the other cases.
     */
    private var loadingDialog: AdjustDialog? = null
    /**
     * Last item clicked in the list; its layer is disabled when a different item is clicked.
     */
    private var selectedImageData: ILayerImageData? = null
    private val adsorptionManager = AdsorptionManager()

    /**
     * Picks which of the three edit containers is shown; it is overwritten from the
     * "template_ratio" extra in onCreate.
     */
    private var templateRatio: Float = Const.MODEL_RATIO

    companion object {
        private const val TAG = "AdjustActivity"
    }

    override fun getKey(): String {
        return "/edit/combineadjust"
    }

    /**
     * Puts the same offset on the left and right of every item, so two neighbours end up 2 ×
     * offset apart.
     */
    class ItemOffsetDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
            outRect.left = offset
            outRect.right = offset
        }
    }


    /**
     * Does nothing when the component has no edit view; otherwise it removes the view from its
     * parent and disables every layer the component lists.
     */
    private fun removeStaticEditView() {
        staticEditComponent.staticEditView?.run {
            if (parent != null) {
                (parent as ViewGroup).removeView(this)
            }
            val layers = staticEditComponent.layers
            layers.forEach {
                staticEditComponent.enableLayerViaId(it.id, false)
            }
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Fills the horizontal list with the media data of the selected layer.
     */
    private fun setupLayerList() {
        val offset: Int = resources.getDimensionPixelOffset(DimenRes.ITEM_OFFSET)
        binding.filterList.addItemDecoration(ItemOffsetDecoration(offset))
        binding.filterList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        val layerData = staticEditComponent.getTargetMediaLayerData(selectedLayerId)
        Logger.debug(TAG, "dev::Adjust. layer data size=${layerData.size}")

        val adapter = LayerDataAdapter(layerData, staticEditComponent, true)
        // Preselects the second item when there is more than one, e.g. 3 items → index 1; a list
        // of 0 or 1 items → index 0.
        adapter.setDefaultIndex(if (layerData.size > 1) 1 else 0)
        adapter.itemClickListener = object : OnImageClickListener {
            override fun onImageClick(position: Int, data: ILayerImageData) {
                Logger.debug(TAG, "dev::Adjust. image click, prev=$selectedImageData, now=$data")
                // On the first click there is no previous item, so only the new layer gets
                // enabled.
                selectedImageData?.run {
                    staticEditComponent.enableLayerViaId(this.id, false)
                }

                selectedImageData = data
                selectedImageData?.let {
                    staticEditComponent.enableLayerViaId(it.id, true)
                    staticEditComponent.updateSelectedLayer(it)
                }
            }
        }

        binding.filterList.adapter = adapter
    }

    /**
     * Sizes the visible container from measured sizes, so it must run after layout.
     */
    private fun layoutStaticEdit() {
        val width: Int
        val height: Int

        // For 9:16, a height of 1600 px gives a width of 1600 × 9 / 16 = 900.
        val layoutView = if (FloatUtils.isNearRatio(templateRatio, 9 / 16f)) {
            val layoutParams = binding.staticEditContainer169.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = binding.staticEditContainer169.height
            // 9:16时算宽高
            layoutParams.width =
                (binding.staticEditContainer169.height * 9 * 1f / 16).toInt()
            binding.staticEditContainer169.layoutParams = layoutParams

            binding.staticEditContainer11.visibility = View.GONE
            binding.staticEditContainer916.visibility = View.GONE
            binding.staticEditContainer169.visibility = View.VISIBLE
            binding.staticEditContainer169
        } else if (FloatUtils.isNearRatio(templateRatio, 1f)) {
            val layoutParams = binding.staticEditContainer11.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = binding.staticEditContainer11.width
            layoutParams.height = binding.staticEditContainer11.width
            binding.staticEditContainer11.layoutParams = layoutParams

            binding.staticEditContainer169.visibility = View.GONE
            binding.staticEditContainer916.visibility = View.GONE
            binding.staticEditContainer11.visibility = View.VISIBLE
            binding.staticEditContainer11
        } else {
            val layoutParams = binding.staticEditContainer916.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = binding.staticEditContainer916.width
            layoutParams.height =
                (binding.staticEditContainer916.width * 9 * 1f / 16).toInt()
            binding.staticEditContainer916.layoutParams = layoutParams

            binding.staticEditContainer169.visibility = View.GONE
            binding.staticEditContainer11.visibility = View.GONE
            binding.staticEditContainer916.visibility = View.VISIBLE
            binding.staticEditContainer916
        }
        width = layoutView.layoutParams.width
        height = layoutView.layoutParams.height

        // Ends with RESULT_CANCELED and the "key_mv_adjust_abort" flag when there is no edit view
        // or no cell for the layer. The container's layout params have already been changed by
        // then.
        if (staticEditComponent.staticEditView == null || staticEditComponent.getCellViewViaLayerId(
                selectedLayerId
            ) == null
        ) {
            val data = Intent()
            data.putExtra("key_mv_adjust_abort", true)
            setResult(RESULT_CANCELED, data)
            finish()
            return
        }
        // Both manual containers get 4 dp added to width and height around the edit area.
        binding.manualTouchContainer.layoutParams.width = width + DensityUtils.dpToPx(this, 4f)
        binding.manualTouchContainer.layoutParams.height = height + DensityUtils.dpToPx(this, 4f)
        binding.manualRectContainer.layoutParams.width = width + DensityUtils.dpToPx(this, 4f)
        binding.manualRectContainer.layoutParams.height = height + DensityUtils.dpToPx(this, 4f)

        staticEditComponent.initManualStaticEditView(
            layoutView,
            binding.manualTouchContainer,
            binding.manualRectContainer
        )
        // Leaves visible only the selected layer and its referenced layers.
        staticEditComponent.hideLayersExcludeRefLayers(selectedLayerId)
        staticEditComponent.updateRectColor(ContextCompat.getColor(applicationContext, ColorRes.RECT))
    }

    /**
     * Order matters: adsorption is initialised on the 9:16 container, then the edit area is laid
     * out, then the list that drives layer selection is built.
     */
    private fun onLayoutReady() {
        Logger.debug(TAG, "dev::Adjust. width=${binding.staticEditContainer169.width}, height=${binding.staticEditContainer169.height}")
        adsorptionManager.init(binding.staticEditContainer169)
        layoutStaticEdit()
        setupLayerList()
    }

    /**
     * Uses the layer's stored ksize level, or KSizeLevel.NONE when there is no cutout param. It
     * shows the loading dialog while checkMask runs. The callback dismisses the dialog and opens
     * the cutout route only on a non-null, successful result.
     */
    private fun onCutoutClick(view: View) {
        EventStore.logEvent(applicationContext, "mvEdit_adjust_cutout")

        showLoadingDialog()
        val param = staticEditComponent.getCutoutEditParam(selectedLayerId)
        val level = param?.let {
            it.ksizeLevel
        } ?: KSizeLevel.NONE
        staticEditComponent.checkMask(
            selectedLayerId,
            ContextCompat.getColor(applicationContext, ColorRes.MASK),
            level
        ) {
            dismissLoadingDialog()
            if (it != null && it.success) {
                RouteNavigator.navigate(
                    ArouterHolder.getInstance()
                        .build("/edit/combinecutout")
                        .withString("cutout_edit_layer_id", selectedLayerId),
                    this
                )
            }
        }
    }

    /**
     * Returns true in every case; the activity finishes only if the user confirms, using the open
     * animations.
     */
    private fun showExitDialog(): Boolean {
        DialogHelper.showConfirmDialog(
            this@AdjustActivity
        ) {
            EventStore.logEvent(applicationContext, "mvEdit_adjust_close")
            finish()
            overrideCloseTransition(AnimRes.open_enter, AnimRes.open_exit)
        }
        return true
    }

    private fun showLoadingDialog() {
        loadingDialog?.show()
    }

    /**
     * The default full-screen state is mapped to the hide state.
     */
    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * Changes pending → confirm dialog; otherwise it logs the close and defers to the default back
     * handling.
     */
    override fun onBackPressed() {
        if (staticEditComponent.isAdjustChanged) {
            showExitDialog()
            return
        }
        EventStore.logEvent(applicationContext, "mvEdit_adjust_close")
        super.onBackPressed()
    }

    /**
     * Same check as back; without changes it finishes with the close animations.
     */
    fun onCancelClick(v: View) {
        if (staticEditComponent.isAdjustChanged) {
            showExitDialog()
            return
        }
        EventStore.logEvent(applicationContext, "mvEdit_adjust_close")

        finish()
        overrideCloseTransition(AnimRes.close_enter, AnimRes.close_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FilterPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.includedPanel.titleText.setText(StringRes.ADJUST)
        // The divider takes the notch status bar height only when that differs from the default.
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.divider.layoutParams.height = statusBarHeightNotch
        }

        val id = intent.getStringExtra("key_mv_layer")
        Logger.debug(TAG, "dev::Adjust. layerId=$id")
        // A null or empty layer id ends the activity before any view setup.
        if (id == null || TextUtils.isEmpty(id)) {
            Logger.error(TAG, "Layer id is NULL!")
            finish()
            return
        } else {
            selectedLayerId = id
        }

        val ratio = intent.getFloatExtra("template_ratio", Const.MODEL_RATIO)
        Logger.debug(TAG, "dev::Adjust. ratio=$ratio")
        templateRatio = ratio

        // The !! throws if the factory returns no component.
        staticEditComponent = ComponentFactory.instance.getStaticEditComponent()!!
        // 等待layout completed, 再初始化
        binding.staticEditContainer169.addOnceGlobalLayoutListener {
            onLayoutReady()
        }

        // 置入时，裁剪按钮不显示，直接调整
        val cellView = staticEditComponent.getCellViewViaLayerId(selectedLayerId)
        // The cutout button and its loading dialog exist only for a non-blend cell; the dialog
        // cannot be cancelled by touch or back.
        if (cellView != null && !cellView.isBlend) {
            loadingDialog = AdjustDialog(this).apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
            binding.closeButton.setOnClickListener { onCutoutClick(it) }
            binding.closeButton.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers an early finish in onCreate, where the component was never assigned.
        if (::staticEditComponent.isInitialized) {
            removeStaticEditView()
            staticEditComponent.clearAdjustSource()
        }
    }

    /**
     * Back with changes returns true from the dialog, consuming the key. Without changes it
     * finishes and returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (staticEditComponent.isAdjustChanged) {
                return showExitDialog()
            }
            finish()
            overrideCloseTransition(AnimRes.close_enter, AnimRes.close_exit)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Saves the adjustment, then reports RESULT_CANCELED with "key_mv_adjust_cancel" set to false.
     * A caller can tell a save apart from the abort result by these extras.
     */
    fun onSureClick(v: View) {
        EventStore.logEvent(applicationContext, "mvEdit_adjust_save")

        staticEditComponent.saveAdjustEdit()
        val data = Intent()
        data.putExtra("key_mv_adjust_cancel", false)
        setResult(RESULT_CANCELED, data)
        finish()
        overrideCloseTransition(AnimRes.close_enter, AnimRes.close_exit)
    }
}
