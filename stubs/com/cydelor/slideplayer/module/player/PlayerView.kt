/*
 * Stand-in for the slide player module's view (its engine is not in the tree): a frame that holds
 * the engine's slide view, which PlayerManager sizes when it loads a slide.
 */
package com.cydelor.slideplayer.module.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.calnonex.component.base.component.player.IPlayerView
import com.cydelor.slideplayersdk.view.SPSlideView

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IPlayerView {
    val slideView = SPSlideView(context).also { addView(it) }
}
