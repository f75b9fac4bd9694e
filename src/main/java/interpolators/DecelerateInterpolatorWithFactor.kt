/*
 * Passes the factor to the platform decelerate interpolator, keeping a private copy.
 */
package interpolators

import android.view.animation.DecelerateInterpolator

class DecelerateInterpolatorWithFactor(private val factor: Float) : DecelerateInterpolator(factor)
