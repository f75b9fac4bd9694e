/*
 * Passes the factor to the platform accelerate interpolator, keeping a private copy.
 */
package interpolators

import android.view.animation.AccelerateInterpolator

class AccelerateInterpolatorWithFactor(private val factor: Float) : AccelerateInterpolator(factor)
