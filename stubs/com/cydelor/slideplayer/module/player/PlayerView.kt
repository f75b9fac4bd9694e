/*
 * Stand-in for the slide player module's view (its engine is not in the tree): a frame that holds
 * the engine's slide view, which PlayerManager sizes when it loads a slide, and the slide's AE text
 * layers as plain text views, each at its layer's place (compose.json's constraints: parts of the
 * view in the order top, left, bottom, right), where the engine would draw them.
 */
package com.cydelor.slideplayer.module.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.calnonex.component.base.component.player.IPlayerView
import com.calnonex.component.base.component.text.IAeTextView
import com.cydelor.slideplayersdk.view.SPSlideView

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IPlayerView {
    val slideView = SPSlideView(context).also { addView(it) }
    private val aeTexts = mutableMapOf<String, AeTextView>()

    /** The AE text of a layer, made on first use with the layer's constraints. */
    fun aeTextView(layerId: String, constraints: FloatArray? = null): AeTextView =
        aeTexts.getOrPut(layerId) { AeTextView(context, constraints ?: FloatArray(4)).also { addView(it) } }

    fun findAeTextView(layerId: String): AeTextView? = aeTexts[layerId]

    fun clearAeTexts() {
        aeTexts.values.forEach { removeView(it) }
        aeTexts.clear()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = right - left
        val h = bottom - top
        aeTexts.values.forEach { v ->
            val c = v.constraints
            v.layout((c[1] * w).toInt(), (c[0] * h).toInt(), ((1 - c[3]) * w).toInt(), ((1 - c[2]) * h).toInt())
        }
    }

    class AeTextView(context: Context, val constraints: FloatArray) : TextView(context), IAeTextView {
        init {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }

        override fun setVisible(visibility: Int) {
            this.visibility = visibility
        }
    }
}
