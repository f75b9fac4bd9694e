package com.cydelor.base.util

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Paints a text in a left-to-right colour gradient between two colour resources.
 */
object TextGradient {
    @JvmStatic
    fun apply(textView: TextView, startColorRes: Int, endColorRes: Int) {
        val start = ContextCompat.getColor(textView.context, startColorRes)
        val end = ContextCompat.getColor(textView.context, endColorRes)
        // The text width is known only after layout; until then the measured text length is used.
        val width = textView.paint.measureText(textView.text.toString())
        textView.paint.shader = LinearGradient(0f, 0f, width, 0f, start, end, Shader.TileMode.CLAMP)
        textView.invalidate()
    }
}
