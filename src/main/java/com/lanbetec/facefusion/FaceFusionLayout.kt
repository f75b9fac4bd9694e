/*
 * Lays out the face fusion screen and offers setters for the face image, a progress value and the
 * tip text, plus getters for the cancel and home text views. The binding is lazy, so the
 * constructor touches it once to make the child views exist before any setter runs. The Bitmap
 * overload keeps the bitmap's aspect ratio and sizes the image view to fit a box two thirds of the
 * screen width wide and two thirds of the leftover height tall.
 */
package com.lanbetec.facefusion

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.cydelor.common.utils.DensityUtils
import com.cydelor.common.utils.Logger
import databinding.FaceFusionBinding

class FaceFusionLayout : ConstraintLayout {
    private val bindingLazy by lazy {
        FaceFusionBinding.inflate(LayoutInflater.from(context), this@FaceFusionLayout)
    }

    /**
     * There is no one-argument constructor, so the view can only be built with attributes, for
     * example from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initBinding(context)
    }

    // Forces the lazy binding to inflate the layout into this view
    private fun initBinding(context: Context) {
        getBinding()
    }

    fun getBinding(): FaceFusionBinding {
        return bindingLazy
    }

    fun setFaceImage(url: String) {
        Glide.with(this).load(url).into(bindingLazy.ivImage)
    }

    fun setProgress(progress: Float) {
        bindingLazy.progressView.setProgress(progress)
    }

    fun setTips(s: String) {
        bindingLazy.tvTips.text = s
    }

    fun getTvCancel(): TextView {
        return bindingLazy.tvCancel
    }

    fun getTvHome(): TextView {
        return bindingLazy.tvHome
    }

    fun setFaceImage(image: Bitmap) {
        val maxSide = DensityUtils.getScreenWidth(context) * 2f
        val width = maxSide / 3
        // Leftover height is the screen height minus 108dp, minus the tips text height, minus
        // 44dp. tvTips.height is 0 until the text has been laid out.
        val maxHeight = (((DensityUtils.getScreenHeight(context) - DensityUtils.dpToPx(
            context,
            108f
        )) - bindingLazy.tvTips.height) - DensityUtils.dpToPx(context, 44f)) * 2f
        val height = maxHeight / 3
        val imageRatio = image.width.toFloat() * 1f / image.height.toFloat()
        // A wider image than the box is fitted to the width. For example, a 720x1200 box has ratio
        // 0.6, so a 1000x500 image (ratio 2) becomes 720x360, while a 500x1000 image becomes
        // 600x1200.
        if (imageRatio > (width / height)) {
            val lp = bindingLazy.ivImage.layoutParams
            lp.width = width.toInt()
            lp.height = (width / imageRatio).toInt()
            bindingLazy.ivImage.layoutParams = lp
        } else {
            val lp = bindingLazy.ivImage.layoutParams
            lp.width = (imageRatio * height).toInt()
            lp.height = height.toInt()
            bindingLazy.ivImage.layoutParams = lp
        }
        Logger.debug("setFaceImage", "${image.width}:${image.height}")

        bindingLazy.ivImage.setImageBitmap(image)
    }
}
