/*
 * Sets a gradient shader on the text view's paint, sized to the text it holds when called, then
 * redraws the view.
 */
package com.cydelor.base.util

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Paints a text view's letters with a left-to-right gradient between two colour resources. */
object GradientTextUtil {

    fun setGradientColor(textView: TextView, startColorRes: Int, endColorRes: Int) {
        val context = textView.context
        // Coerced to at least 1 so empty text still gives a non-zero gradient span; past that
        // span, CLAMP keeps painting the end colour.
        val width = textView.paint.measureText(textView.text.toString()).coerceAtLeast(1f)
        textView.paint.shader = LinearGradient(
            0f, 0f, width, 0f,
            ContextCompat.getColor(context, startColorRes),
            ContextCompat.getColor(context, endColorRes),
            Shader.TileMode.CLAMP,
        )
        textView.invalidate()
    }
}
