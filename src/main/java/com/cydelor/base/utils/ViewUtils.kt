package com.cydelor.base.utils

import android.view.View

object ViewUtils {
    /** Sets the view's alpha; a null view is ignored. */
    @JvmStatic
    fun setAlpha(view: View?, alpha: Float) {
        view?.alpha = alpha
    }

    /** The view dims while it is pressed and goes back to [alpha] when let go. */
    @JvmStatic
    fun setClickEffect(view: View?, alpha: Float) {
        view?.setOnTouchListener { v, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_DOWN -> v.alpha = alpha * 0.6f
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> v.alpha = alpha
            }
            false
        }
    }
}
