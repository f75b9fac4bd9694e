/*
 * Passes the tension to the platform overshoot interpolator, keeping a private copy.
 */
package interpolators

import android.view.animation.OvershootInterpolator

class OvershootInterpolatorWithTension(private val tension: Float) : OvershootInterpolator(tension)
