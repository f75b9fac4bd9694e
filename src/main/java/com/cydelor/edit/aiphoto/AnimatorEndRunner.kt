/*
 * Runs a Runnable when an animation ends and ignores the other animator events.
 */
package com.cydelor.edit.aiphoto

import android.animation.Animator

class AnimatorEndRunner(private val runnable: Runnable) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationEnd(animation: Animator) = runnable.run()
    /**
     * A cancelled animator still reports an end afterwards, so the runnable runs after a cancel
     * too.
     */
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
