/*
 * Shows the export progress of a video with a cover image sized by the video's aspect ratio, next
 * to a banner ad area. bindCover stores the ratio and shows the banner when allowed. It then waits
 * for the frame container's first pre-draw, so the measured size can size the cover before the
 * export helper starts saving. Progress callbacks drive the bar, and the finish callback swaps the
 * bar for iconRight and hands the result to exportFinish. The ad callback hides iconLeft while an
 * ad shows, and clicks on iconLeft go to the listener given to setEmptyAdClickListener.
 */
package com.cydelor.edit.save.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.OneShotPreDrawListener
import ads.AdCallback
import ads.AdManager
import app.tracking2.EventTracker
import ui.binding.ProgressItemBinding2
import export.ExportHelper
import com.cydelor.base.AppPreferences
import com.cydelor.base.constance.Const
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import com.cydelor.edit.ColorRes
import com.cydelor.edit.DimenRes
import com.cydelor.edit.IdRes
import com.calnonex.component.base.FloatUtils

class SaveProgressView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SaveCoverHost {
    private val binding = ProgressItemBinding2.inflateInto(LayoutInflater.from(context), this)

    private var emptyAdClickListener: ((View) -> Unit)? = null

    /**
     * The aspect ratio read by resizeFirstFrame. bindCover sets it before the pre-draw callback
     * runs.
     */
    private var ratio = Const.MODEL_RATIO

    private val adListener = object : AdCallback {
        override fun onAdLoaded() {}

        // iconLeft stands in for the ad. It is hidden while an ad is shown and made visible again
        // if showing fails.
        override fun onAdShown() {
            binding.iconLeft.visibility = View.INVISIBLE
            EventTracker.logEvent("ad_saveloading_mrec_show")
        }

        override fun onAdShowFailed() {
            binding.iconLeft.visibility = View.VISIBLE
        }

        override fun onAdClicked() {}
    }

    init {
        setBackgroundColor(ResourcesCompat.getColor(resources, ColorRes.saveProgressBackground, null))

        binding.iconLeft.setOnClickListener {
            // A click is forwarded only when ClickUtils.canClick() allows it.
            if (ClickUtils.canClick()) {
                emptyAdClickListener?.invoke(binding.topPanel)
            }
        }
    }

    private val sharedCallback = SharedCallback(context, this)

    override fun setEmptyAdClickListener(listener: (View) -> Unit) {
        emptyAdClickListener = listener
    }

    internal fun showBannerAd() {
        AdManager.show(
            PLACEMENT_ID_BANNER,
            adListener,
            binding.container
        )
    }

    private fun loadBannerAd() {
        // The banner is shown only for users who are neither VIP nor debug, and only when an ad is
        // already ready. Nothing here requests one to load.
        if (!AppPreferences.isVipOrDebug(false) && AdManager.isReady(PLACEMENT_ID_BANNER)) {
            showBannerAd()
        }
    }

    override fun bindCover(
        helper: ExportHelper,
        ratio: Float,
        exportFinish: (String?) -> Unit
    ) {
        this.ratio = ratio
        loadBannerAd()
        val view = findViewById<View>(IdRes.frame_container)
        // Waiting for pre-draw ensures view.width and view.height are measured. Read earlier, they
        // could still be 0.
        OneShotPreDrawListener.add(view) {
            resizeFirstFrame(view.width, view.height)
            helper.bindTarget(binding.avatar)
            helper.saveVideo({
                binding.progress.progress = it.toInt()
            }, {
                binding.iconRight.visibility = View.VISIBLE
                binding.progress.visibility = View.GONE
                exportFinish(it)
            })
        }
    }

    override fun onDestroy() {
        Logger.debug(TAG, "destroy.")
        // Releases the banner placement when the host calls onDestroy.
        AdManager.destroy(PLACEMENT_ID_BANNER)
    }

    /**
     * 根据当前显示的视频宽高比动态设置封面图Layout
     */
    private fun resizeFirstFrame(width: Int, height: Int) {
        val layoutParams = binding.avatar.layoutParams as LayoutParams
        // Example for 16:9: a 1080 px container with 48 px padding on each side gives a width of
        // 984 and a height of 984*9/16 = 553 by integer division.
        if (FloatUtils.isNearRatio(ratio, 16f / 9)) {
            layoutParams.width =
                width - context.resources.getDimension(DimenRes.horizontalPadding).toInt() * 2
            layoutParams.height = layoutParams.width * 9 / 16
        } else if (FloatUtils.isNearRatio(ratio, 1f)) {
            // Square covers take the padded width but are capped at the container height, so a
            // wide, short container still yields a square that fits.
            layoutParams.width =
                (width - context.resources.getDimension(DimenRes.squarePadding).toInt() * 2).coerceAtMost(
                    height
                )
            layoutParams.height = layoutParams.width
        } else {
            val margin = context.resources.getDimension(DimenRes.sideMargin).toInt()
            layoutParams.rightMargin = margin
            layoutParams.leftMargin = margin
            // The "w" prefix makes ConstraintLayout derive the width from the height at 9:16, with
            // the side margins applied.
            layoutParams.dimensionRatio = "w,9:16"
        }
        binding.avatar.layoutParams = layoutParams
    }

    companion object {
        private const val TAG = "SaveProgressView"
        private const val PLACEMENT_ID_BANNER = "26"
    }
}
