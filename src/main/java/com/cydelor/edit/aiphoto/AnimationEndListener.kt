/*
 * Adapts a Runnable to an animator listener, so the runnable runs each time an animation ends.
 */
package com.cydelor.edit.aiphoto

import android.animation.Animator

// 動畫結束時執行 runnable
class AnimationEndListener(private val runnable: Runnable) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    /**
     * Android also calls this after a cancel, so the runnable runs then too.
     */
    override fun onAnimationEnd(animation: Animator) { runnable.run() }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
