/*
 * Draws a progress ring. The progress setter clamps the value and asks for a redraw, and onDraw
 * strokes the whole track circle, then an arc in the ring colour that starts at the top.
 */
package com.cydelor.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.mivii.mvlite.editor.R

/** A progress ring: a track circle and an arc over it for [progress] of 100. */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    var progress = 0
        set(value) {
            // Clamping keeps the sweep between 0 and 360 degrees: 25 gives 90 degrees, and 150
            // becomes 100, a full circle.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    /**
     * Declared before track and ring, since ringPaint reads it while they are built.
     */
    private val stroke = 4 * resources.displayMetrics.density
    private val track = ringPaint(R.color.save_progress_track)
    private val ring = ringPaint(R.color.save_progress_ring)
    private val bounds = RectF()

    private fun ringPaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        this.color = ContextCompat.getColor(context, color)
    }

    override fun onDraw(canvas: Canvas) {
        bounds.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawOval(bounds, track)
        canvas.drawArc(bounds, -90f, 360f * progress / 100, false, ring)
    }
}
