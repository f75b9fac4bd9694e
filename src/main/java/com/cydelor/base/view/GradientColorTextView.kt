/*
 * Paints the text with a horizontal gradient that spans 0 to the view's width. setGradientColors
 * and onSizeChanged both rebuild the shader, so it follows new colours and new widths.
 */
package com.cydelor.base.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose text is painted with a left-to-right gradient of the colours it is given. */
open class GradientColorTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var colors: IntArray? = null

    fun setGradientColors(vararg colors: Int) {
        this.colors = colors
        applyGradient()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyGradient()
    }

    private fun applyGradient() {
        val colors = colors
        // Fewer than two colours or a zero width (before layout) clears the shader, which leaves
        // the plain text colour.
        paint.shader = if (colors == null || colors.size < 2 || width == 0) null
        else LinearGradient(0f, 0f, width.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP)
    }
}
