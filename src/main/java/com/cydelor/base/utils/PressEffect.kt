package com.cydelor.base.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Press feedback: the view shrinks a little while pressed and returns to its resting scale on
 * release. The touch is not consumed, so clicks still reach the view.
 */
object PressEffect {
    private const val PRESSED_FACTOR = 0.94f

    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun setPressAnimation(view: View, restScale: Float) {
        view.scaleX = restScale
        view.scaleY = restScale
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(restScale * PRESSED_FACTOR)
                    .scaleY(restScale * PRESSED_FACTOR).setDuration(100).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(restScale)
                    .scaleY(restScale).setDuration(100).start()
            }
            false
        }
    }
}
