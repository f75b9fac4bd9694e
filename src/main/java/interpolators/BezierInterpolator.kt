/*
 * Cubic Bezier easing from (0,0) to (1,1) through two control points; open for subclassing.
 */
package interpolators

import android.view.animation.PathInterpolator

open class BezierInterpolator(
    private val controlX1: Float,
    private val controlY1: Float,
    private val controlX2: Float,
    private val controlY2: Float
) :
    PathInterpolator(controlX1, controlY1, controlX2, controlY2)
