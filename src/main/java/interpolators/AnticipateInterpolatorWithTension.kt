/*
 * Passes the tension to the platform anticipate interpolator, keeping a private copy.
 */
package interpolators

import android.view.animation.AnticipateInterpolator

class AnticipateInterpolatorWithTension(private val tension: Float) :
    AnticipateInterpolator(tension)
