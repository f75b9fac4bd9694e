package com.cydelor.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet

/**
 * A gradient text view (the text painted as [GradientColorTextView] paints it) that can also draw
 * a rounded border in a left-to-right gradient of the stroke colours it is given.
 */
class GradientColorWithingDrawableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : GradientColorTextView(context, attrs, defStyleAttr) {

    private var strokeColors: IntArray? = null
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
    }

    fun setStrokeColors(vararg colors: Int) {
        strokeColors = colors
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val colors = strokeColors ?: return
        if (colors.size < 2 || width == 0) return
        strokePaint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP)
        val inset = strokePaint.strokeWidth / 2
        val radius = height / 2f
        canvas.drawRoundRect(inset, inset, width - inset, height - inset, radius, radius, strokePaint)
    }
}
