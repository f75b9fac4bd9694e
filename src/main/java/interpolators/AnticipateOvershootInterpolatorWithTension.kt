/*
 * Passes the tension to the platform anticipate-overshoot interpolator, keeping a private copy.
 */
package interpolators

import android.view.animation.AnticipateOvershootInterpolator

class AnticipateOvershootInterpolatorWithTension(private val tension: Float) :
    AnticipateOvershootInterpolator(tension)
