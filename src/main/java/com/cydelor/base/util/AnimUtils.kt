/*
 * Chains two animations on one view: a listener on the first loads and starts the second when the
 * first ends.
 */
package com.cydelor.base.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

/**
 * Plays an entry animation on a view and, when it ends, a second one.
 */
object AnimUtils {
    @JvmStatic
    fun applyAnim(view: View, startAnimRes: Int, endAnimRes: Int) {
        val start = AnimationUtils.loadAnimation(view.context, startAnimRes)
        // The listener is set before startAnimation, so the end callback is in place once the
        // first animation runs.
        start.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Loaded only now, the second animation replaces the finished one on the same
                // view.
                view.startAnimation(AnimationUtils.loadAnimation(view.context, endAnimRes))
            }
        })
        view.startAnimation(start)
    }
}
