package com.calnonex.component.base

import android.text.TextPaint

/** Measures of a text paint. */
object TextPaintUtil {
    /** The height of a line of the paint's text, from its ascent to its descent. */
    @JvmStatic
    fun getTextHeight(paint: TextPaint): Float {
        val fontMetrics = paint.fontMetrics
        return fontMetrics.descent - fontMetrics.ascent
    }
}
