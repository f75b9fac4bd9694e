/*
 * Provides the erase screen on top of AiPhotoEditBaseActivity. It builds its view binding only
 * after the base checks pass and maps the binding's views to the base's abstract view properties.
 * It then runs initViews and loads the banner ad. The remove-watermark button is shown only to
 * non-VIP users, and that check is repeated in onResume so a change made on another screen shows
 * on return.
 */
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

    override fun getKey(): String = "/edit/aiphotoerase"

    override val logTag: String get() = "AiPhotoEraseActivity"

    private lateinit var binding: SpaceListBinding

    override val backButton: View get() = binding.topBar.btnIcon

    override val adContainer: ViewGroup get() = binding.frame

    override val cropContainer: ViewGroup get() = binding.frame2

    override val replaceButton: View get() = binding.topBar.tvText

    override val notchView: View get() = binding.space

    private val removeWatermarkButton get() = binding.bottomBar.iconRight

    private val ratioAdapter by lazy { LabelSelectorAdapter().apply {
        setOnItemSelectedListener { }
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The base onCreate may already have called finish(); returning here leaves binding
        // uninitialized, so isViewReady stays false.
        if (isActivityDestroyed()) {
            return
        }

        // binding must be set before initViews, because every view property the base uses reads
        // from it.
        binding = SpaceListBinding.inflate(layoutInflater)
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

        binding.bottomBar.root.applyPressScale().setOnClickListener {
            onGenerateClick(it)
        }
        
        updateWatermarkVisibility()
    }

    /**
     * Lets the base releaseAd skip view cleanup when onCreate stopped before inflating.
     */
    override val isViewReady get() = ::binding.isInitialized

    override fun onResume() {
        super.onResume()
        // Refreshed here so that a VIP status gained elsewhere hides the button on return.
        updateWatermarkVisibility()
    }

    private fun onGenerateClick(view: View) {
        ClickUtils.canClick()
    }

    private fun updateWatermarkVisibility() {
        val isRemoved = AppPreferences.isVipOrDebug(false)
        if (isRemoved) {
            removeWatermarkButton.visibility = View.GONE
        } else {
            removeWatermarkButton.visibility = View.VISIBLE
        }
    }

}
