/*
 * Shows a cover sized to the export resolution while an ExportHelper saves a video, and moves a
 * progress bar as saving advances. bindCover sizes the cover, binds the helper to the avatar view
 * and then starts saving. When saving completes, it hides the progress bar, shows the image and
 * passes the result path to the caller's callback.
 */
package com.cydelor.edit.save.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.cydelor.base.constance.Const
import com.cydelor.common.utils.LayoutUtil
import com.cydelor.common.utils.Logger
import com.cydelor.edit.R
import ui.binding.CircleItemBinding
import export.ExportHelper

class VipSaveProgressView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SaveCoverHost {

    private val binding: CircleItemBinding =
        CircleItemBinding.inflate(LayoutInflater.from(context), this)

    private var templateRatio = Const.MODEL_RATIO

    init {
        setBackgroundColor(ResourcesCompat.getColor(resources, R.color.save_progress_background, null))
    }

    /**
     * 根据屏幕分辨率适配渲染的分辨率
     */
    private fun calculateCoverResolution(resolution: Point): Point {
        val res = Point()
        val processRatio = 1f * resolution.x / resolution.y
        // Ratios at or below the midpoint between MODEL_RATIO and 1 are fitted by height, at 56%
        // of the screen height. Wider ones take the screen width minus both margins. In each case,
        // adding 0.5f before the Int conversion rounds the derived side to the nearest pixel.
        if (processRatio <= Const.MODEL_RATIO + (1 - Const.MODEL_RATIO) / 2) {
            // 高取屏幕高的0.56，宽由高、比例计算得出
            res.y = (0.56 * LayoutUtil.getScreenHeight()).toInt()
            res.x = (res.y * processRatio + 0.5f).toInt()
        } else {
            // 宽等于屏幕宽减去两侧边距，高由宽、比例计算得出
            res.x = (LayoutUtil.getScreenWidth() - resources.getDimension(R.dimen.save_cover_margin) * 2).toInt()
            res.y = (res.x / processRatio + 0.5f).toInt()
        }
        return res
    }

    override fun bindCover(helper: ExportHelper, ratio: Float, exportFinish: (String?) -> Unit) {
        //绑定模板分辨率及比例
        templateRatio = ratio
        val imageView = binding.layout
        val coverParams = binding.layout.layoutParams as LayoutParams
        val resolution = calculateCoverResolution(helper.getResolution())
        Logger.debug(TAG, "The calculated cover resolution = $resolution, template ratio = $ratio")
        coverParams.width = resolution.x
        coverParams.height = resolution.y
        imageView.layoutParams = coverParams
        // 绑定首帧视图
        val videoView = binding.avatar
        helper.bindTarget(videoView)
        helper.saveVideo({
            // Progress values are truncated to Int before they reach the bar.
            binding.progress.progress = it.toInt()
        }, {
            binding.image.visibility = View.VISIBLE
            binding.progress.visibility = View.GONE
            exportFinish(it)
        })
    }

    override fun onDestroy() {
    }

    override fun setEmptyAdClickListener(listener: (View) -> Unit) {

    }

    companion object {
        private const val TAG = "VipSaveProgressView"
    }

}
