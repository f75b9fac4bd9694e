package com.cydelor.edit.aiphoto

import app.edit.adapter.LabelSelectorAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.cydelor.base.AppPreferences
import com.cydelor.base.engine.applyPressScale
import com.cydelor.common.utils.ClickUtils
import ui.binding.SpaceListBinding
import app.billing.BlockKeyProvider

class AiPhotoEraseActivity : AiPhotoEditBaseActivity(), BlockKeyProvider {

    /**
     * Key this screen reports through BlockKeyProvider.
     */
    override val key: String get() = "/edit/aiphotoerase"

    override val logTag: String get() = "AiPhotoEraseActivity"

    private lateinit var binding: SpaceListBinding

    override val backButton: View get() = binding.topBarLayout.ivBack

    override val adContainer: ViewGroup get() = binding.flAdContainer

    override val cropContainer: ViewGroup get() = binding.flCropContainer

    override val replaceButton: View get() = binding.topBarLayout.ivReplace

    override val notchView: View get() = binding.viewTopNotchTool

    private val removeWatermarkButton get() = binding.flGenerate.ivProBadge

    private val ratioAdapter by lazy { LabelSelectorAdapter().apply {
        setOnItemSelectedListener { }
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The base onCreate may have finished the activity. Stopping here leaves binding
        // uninitialized, which isViewReady then reports as false.
        if (isActivityDestroyed()) {
            return
        }

        binding = SpaceListBinding.inflate(layoutInflater)
        // The content view must be set before initViews, because the base view getters all read
        // binding.
        setContentView(binding.root)

        initViews()

        loadBannerAd()
    }

    override fun onPathSelected(path: String) {
        TODO("Not yet implemented")
    }

    override fun onCropContainerChanged() {}

    override fun initViews() {
        super.initViews()

        binding.flGenerate.root.applyPressScale().setOnClickListener {
            onGenerateClick(it)
        }
        
        updateWatermarkVisibility()
    }

    override val isViewReady get() = ::binding.isInitialized

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so a watermark purchase made on another screen is shown on
        // return.
        updateWatermarkVisibility()
    }

    private fun onGenerateClick(view: View) {
        ClickUtils.isClickable()
    }

    private fun updateWatermarkVisibility() {
        val isRemoved = AppPreferences.isSkusRemovedWatermarkProductId(false)
        if (isRemoved) {
            removeWatermarkButton.visibility = View.GONE
        } else {
            removeWatermarkButton.visibility = View.VISIBLE
        }
    }

}
