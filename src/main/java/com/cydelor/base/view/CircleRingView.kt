/*
 * Draws an outlined white circle of a settable radius at the view's centre; setCrRadius stores the
 * radius and asks for a redraw, and onDraw reads it.
 */
package com.cydelor.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A ring in the view's centre that shows the brush size (its radius in pixels). */
class CircleRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var radius = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun setCrRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is used as given, not fitted to the view's size.
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
