/*
 * Runs a screen where the user refines the cutout mask of one layer by painting with a brush or
 * rubber through a segment component. onCreate reads the layer id, then sets up the views,
 * configures the component and loads the bitmaps on an IO coroutine. The bitmaps are then passed
 * to the component through showMask. The component's ISegmentCallback drives the loading dialog,
 * the undo/redo button states and saving. Saving follows the order onSureClick, saveSegmentEdit,
 * saveEditResult, saveSegmentResult, and ends by finishing with RESULT_OK. Most click and back
 * handlers call mSegmentComponent directly, so they depend on initSegmentComponent having assigned
 * it.
 */
package com.cydelor.edit.adjust

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import config.ServerConfig
import com.cydelor.common.utils.Logger
import com.cydelor.edit.R
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.ICutoutEditParam
import com.calnonex.component.base.component.segment.ISegmentCallback
import com.calnonex.component.base.component.segment.ISegmentComponent
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.segment.SegmentConfig
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.staticedit.StaticModelUtil
import ui.binding.EditPanelBinding3
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.billing.BlockKeyProvider

class CutoutActivity : BaseEditActivity(), View.OnClickListener, BlockKeyProvider {
    private lateinit var binding: EditPanelBinding3

    private lateinit var mSegmentComponent: ISegmentComponent
    /**
     * Cutout parameters for layerId, fetched in initSegmentComponent. saveEditResult unwraps it
     * with !! and writes ksizeLevel back into it before saving.
     */
    private var editParam: ICutoutEditParam? = null
    private var originalBitmap: Bitmap? = null
    /**
     * Loaded on the IO dispatcher in initBitmaps and shown as the thumbnail. It is later passed to
     * saveSegmentResult and set to null once that save completes.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Stamped in initViews when the loading dialog first shows. finishHandleEffect compares
     * against it to keep the dialog up for at least 1000 ms.
     */
    private var startTime = 0L


    /**
     * Taken from the "cutout_edit_layer_id" extra. Later code unwraps it with !!, so a missing
     * extra throws.
     */
    private var layerId: String? = null
    private var loadingDialog: AdjustDialog? = null
    private var defaultValue: String = ""

    companion object

    /**
     * Starts as NONE and is replaced by the edit param's level. Its id goes into SegmentConfig,
     * and the value is written back into editParam on save.
     */
    private var ksizeLevel: KSizeLevel? = KSizeLevel.NONE

    /**
     * Returns a fixed key for this screen, required by BlockKeyProvider.
     */
    override fun getKey(): String {
        return "/edit/combinecutout"
    }

    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * Cancels the segment edit and finishes before the default back handling runs.
     */
    override fun onBackPressed() {
        cancelAndFinish()
        super.onBackPressed()
    }

    fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        cancelAndFinish()
    }

    private fun cancelAndFinish() {
        mSegmentComponent.cancelSegmentEdit()
        originalBitmap?.recycle()
        finish()
    }

    fun onSureClick(@Suppress("UNUSED_PARAMETER") view: View) {
        saveEdit()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.undo -> {
                undoSegment()
            }
            R.id.redo -> {
                redoSegment()
            }
            R.id.brush -> {
                switchToBrush()
            }
            R.id.rubber -> {
                switchToRubber()
            }
        }
    }

    /**
     * The loading dialog stays up until the component reports back; the result arrives
     * asynchronously in the saveEditResult callback.
     */
    private fun saveEdit() {
        showLoading()
        mSegmentComponent.saveSegmentEdit()
    }

    /**
     * nextSetup is the redo step and preSetup the undo step. The enabled state of both buttons is
     * refreshed through actionUp and updateEditRecord.
     */
    private fun redoSegment() {
        mSegmentComponent.nextSetup()
        reportEvent("redo")
    }

    /**
     * The selected flags on startTime (brush) and endTime (rubber) record the active tool.
     * conditionReady reads them to reapply the mode once the component is ready.
     */
    private fun switchToBrush() {
        mSegmentComponent.changeEditMode(true)
        binding.endTime.isSelected = false
        binding.startTime.isSelected = true
        reportEvent("brush")
    }

    private fun undoSegment() {
        mSegmentComponent.preSetup()
        reportEvent("undo")
    }

    private fun switchToRubber() {
        mSegmentComponent.changeEditMode(false)
        binding.startTime.isSelected = false
        binding.endTime.isSelected = true
        reportEvent("rubber")
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    /**
     *  Loads [sourceBitmap] and the mask bitmaps of the layer,
     *  then hands them to the segment component.
     */
    private fun initBitmaps() {
        var maskBitmap: Bitmap? = null
        var frontBitmap: Bitmap? = null
        var orgMaskBitmap: Bitmap? = null
        // Runs on MainScope, with the file and decode work done inside an IO async. The three
        // locals above are assigned there and read after await.
        coroutineScope.launch {
            val initJob = async(Dispatchers.IO) {
                val staticEditInterface = ComponentFactory.getInstance().getStaticEditComponent()!!
                val cellView =
                    staticEditInterface.getCellViewViaLayerId(layerId!!) ?: run {
                        // An early return leaves the bitmaps null, so the check after await
                        // finishes the activity.
                        return@async
                    }

                val editParam =
                    staticEditInterface.getCutoutEditParam(cellView.layerId) ?: run {
                        return@async
                    }
                var maskPath: String? = null
                var orgMaskPath: String? = null
                editParam.apply {
                    maskPath = this.maskPath
                    orgMaskPath = this.orgmaskPath
                }
                sourceBitmap = StaticModelUtil.loadBitmap(
                    this@CutoutActivity,
                    cellView.staticElement.localImageTargetPath
                )

                // A failed source load finishes at once; the bitmaps also stay null, so the later
                // check calls finish again.
                if (sourceBitmap == null) {
                    finish()
                    return@async
                }

                // init source bitmap
                withContext(Dispatchers.Main) {
                    binding.thumbnail.setImageBitmap(sourceBitmap)
                }

                // init mask bitmap
                Logger.debug("Cutout", "trace::mask bitmap=${maskPath}")
                // A mutable ARGB_8888 copy, so the component can draw on it without touching
                // sourceBitmap.
                frontBitmap = sourceBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
                // Uses the saved mask file when a path exists, otherwise a mutable copy of the
                // cell view's front bitmap. decodeFile returning null leads to finish after await.
                maskBitmap = if (!maskPath.isNullOrEmpty()) {
                    BitmapFactory.decodeFile(maskPath, BitmapFactory.Options().apply {
                        inMutable = true
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    })
                } else {
                    cellView.frontBitmap.copy(Bitmap.Config.ARGB_8888, true)
                }

                //init orgMask
                orgMaskBitmap = if ((orgMaskPath?.length ?: 0) > 0) {
                    BitmapFactory.decodeFile(orgMaskPath, BitmapFactory.Options().apply {
                        inMutable = true
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    })
                } else {
                    cellView.frontBitmap.copy(Bitmap.Config.ARGB_8888, true)
                }
            }
            initJob.await()
            // All three bitmaps must exist and the activity must still be alive before they are
            // handed to the component.
            if (frontBitmap != null && maskBitmap != null && orgMaskBitmap != null && !isActivityDestroyed()) {
                mSegmentComponent.showMask(frontBitmap!!, maskBitmap!!, orgMaskBitmap!!)
            } else {
                finish()
            }
        }
    }

    /**
     * Brush size seek bar.
     *
     */
    private fun initSeekBar() {
        binding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private val hideTask = Runnable {
                binding.ringView.visibility = View.GONE
                mSegmentComponent.showPaintSize(false)
            }

            override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 0 is treated as 1 so the brush never drops to the 20 base. For example,
                // progress 1 gives 20.45, 50 gives 42.5 and 100 gives 65. The ring is drawn 25
                // smaller, so progress 100 shows a ring radius of 40.
                val radius = 20 + 45 * (if (progress == 0) 1 else progress) / 100f
                binding.ringView.setCrRadius(radius - 25)
                mSegmentComponent.setSegmentSize(radius)
            }

            override fun onStartTrackingTouch(view: SeekBar) {
                // Cancels a pending hide so that starting a new drag within 500 ms keeps the ring
                // visible.
                binding.progressBar.removeCallbacks(hideTask)
                binding.ringView.visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(view: SeekBar) {
                binding.progressBar.postDelayed(hideTask, 500)
            }
        })
    }

    /**
     *  Sets up the segment component, its callback and its config.
     *
     */
    private fun initSegmentComponent() {
        val staticEditInterface = ComponentFactory.getInstance().getStaticEditComponent()!!

        // If no param exists the activity finishes here and mSegmentComponent stays unassigned;
        // onDestroy guards for that.
        editParam = staticEditInterface.getCutoutEditParam(layerId!!)
        if (editParam == null) {
            Logger.debug("CutoutActivity", "Force close for LayerEditParam is null")
            finish()
            return
        }
        ksizeLevel = editParam!!.ksizeLevel

        //init segmentComponent
        mSegmentComponent = ComponentFactory.getInstance().getSegmentComponent()!!
        // Clears leftover component state before the new callback and config are attached.
        mSegmentComponent.clearRes()
        mSegmentComponent.setSegmentCallback(object : ISegmentCallback {
            override fun cancelEdit() {}

            override fun startHandleEffect() {
                showLoading()
            }

            override fun finishHandleEffect() {
                // Hides the thumbnail, then shows the progress bar and dismisses the dialog no
                // sooner than 1000 ms after startTime. For example, finishing 300 ms in posts the
                // dismissal 700 ms later.
                coroutineScope.launch {
                    // clear bitmap immediately.
                    binding.thumbnail.setImageBitmap(null)
                    binding.thumbnail.visibility = View.GONE

                    val now = System.currentTimeMillis()
                    val duration = now - startTime
                    val MIN_LOADING_DURATION = 1000
                    if (duration < MIN_LOADING_DURATION) {
                        binding.container.postDelayed({
                            binding.progressBar.visibility = View.VISIBLE
                            dismissLoading()
                        }, MIN_LOADING_DURATION - duration)
                    } else {
                        dismissLoading()
                        binding.progressBar.visibility = View.VISIBLE
                    }
                }
            }

            // Reapplies the tool chosen in the UI and adds the component's drawing view to the
            // container.
            override fun conditionReady() {
                if (binding.startTime.isSelected) {
                    switchToBrush()
                } else {
                    switchToRubber()
                }
                mSegmentComponent.getSegmentView()?.let {
                    binding.container.addView(it)
                }
            }

            override fun actionUp() {
                updateEditButtons()
            }

            override fun saveEditResult() {
                // The result array is passed to saveSegmentResult reordered as elements 1, 2, 0,
                // and each of the three must be non-null.
                val results = mSegmentComponent.getSegmentResult()

                val staticEditInterface = ComponentFactory.getInstance().getStaticEditComponent()!!
                val paramEdit = editParam!!
                paramEdit.ksizeLevel = ksizeLevel!!

                staticEditInterface.saveSegmentResult(layerId!!, results[1]!!, results[2]!!, results[0]!!, sourceBitmap!!, paramEdit.ksizeLevel
                ) {
                    staticEditInterface.setEditSaveBlockForCutout {
                        staticEditInterface.saveParamEdit(layerId!!, true)
                    }
                    sourceBitmap = null
                    staticEditInterface.keepBmpEdit(layerId!!, ActionType.SEGMENT)
                    val data = Intent()
                    setResult(Activity.RESULT_OK, data)
                    dismissLoading()
                    finish()
                }
            }

            override fun updateEditRecord() {
                updateEditButtons()
            }

            // playButton reflects redo availability and muteButton reflects undo availability; the
            // icon is swapped to match each enabled flag.
            private fun updateEditButtons() {
                binding.playButton.isEnabled = mSegmentComponent.isNextSetupEnable()
                if (binding.playButton.isEnabled) {
                    binding.playButton.setImageResource(R.drawable.ic_redo_enabled)
                } else {
                    binding.playButton.setImageResource(R.drawable.ic_redo_disabled)
                }
                binding.muteButton.isEnabled = mSegmentComponent.isPreSetupEnable()
                if (binding.muteButton.isEnabled) {
                    binding.muteButton.setImageResource(R.drawable.ic_undo_enabled)
                } else {
                    binding.muteButton.setImageResource(R.drawable.ic_undo_disabled)
                }
            }
        })

        val maxPaintSize = 42.5f
        val server = ServerConfig.getHost()

        val color = resources.getColor(R.color.segment_paint)
        // The same paint colour fills all three colour slots. The server host and the ksize level
        // id also go into the config.
        val config = SegmentConfig(this, color, color, color, maxPaintSize, server, ksizeLevel!!.id)
        config.setRoute(1)
        mSegmentComponent.setSegmentConfig(config)
    }

    private fun initViews() {
        binding.muteButton.setImageResource(R.drawable.ic_undo_disabled)
        binding.playButton.setImageResource(R.drawable.ic_redo_disabled)
        binding.muteButton.setOnClickListener(this)
        binding.playButton.setOnClickListener(this)
        binding.startTime.setOnClickListener(this)
        binding.endTime.setOnClickListener(this)
        initSeekBar()
        // The brush is the initial tool. showLoading plus the startTime stamp begin the minimum
        // loading window that finishHandleEffect enforces.
        binding.startTime.isSelected = true
        showLoading()
        startTime = System.currentTimeMillis()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditPanelBinding3.inflate(layoutInflater)
        setContentView(binding.root)

        binding.includedPanel.titleText.setText(R.string.cutout)

        val statusBarHeightNotch = statusBarHeightNotch
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.overlay.layoutParams.height = statusBarHeightNotch
        }
        layerId = intent.getStringExtra("cutout_edit_layer_id")
        // The dialog cannot be dismissed by touch or back, so it stays until dismissLoading is
        // called.
        loadingDialog = AdjustDialog(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
        // Order matters: views first so loading and startTime are set, then the component, which
        // needs layerId, then the bitmaps that feed it.
        initViews()
        initSegmentComponent()
        initBitmaps()
    }

    private fun reportEvent(value: String) {
    }

    private fun showLoading() {
        loadingDialog?.show()
    }



    /**
     * Cancelled in onDestroy, which stops any pending bitmap loading or delayed UI work launched
     * on it.
     */
    private val coroutineScope = MainScope()
    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
        dismissLoading()
        binding.container.removeAllViews()
        // The callback is detached before clearRes and cancelSegmentEdit so no callback reaches
        // the destroyed activity. The isInitialized check covers an early finish in
        // initSegmentComponent.
        if (this::mSegmentComponent.isInitialized) {
            mSegmentComponent.setSegmentCallback(null)
            mSegmentComponent.clearRes()
            mSegmentComponent.cancelSegmentEdit()
        }
    }
}
