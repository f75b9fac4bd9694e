package com.calnonex.component.base.component.adsorption

import android.content.res.Resources
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Snaps dragged views to the lines of the view it is set up over: a dragged centre that comes
 * within SNAP of the view's middle line is put on it, and stays there until the drag has gone
 * SNAP past it; the release ends that hold.
 */
class AdsorptionManager {
    var targetView: View? = null
        private set

    private val snap = 8f * Resources.getSystem().displayMetrics.density
    private var heldX = 0f
    private var heldY = 0f

    fun init(view: View) {
        targetView = view
    }

    /** The move (dx) to make from a centre at centerX. */
    fun getCorrectX(centerX: Float, dx: Float): Float =
        correct(centerX, dx, (targetView?.width ?: 0) / 2f, heldX).also { heldX = it.second }.first

    fun getCorrectY(centerY: Float, dy: Float): Float =
        correct(centerY, dy, (targetView?.height ?: 0) / 2f, heldY).also { heldY = it.second }.first

    fun onKeyUp(event: MotionEvent) {
        heldX = 0f
        heldY = 0f
    }

    /** The move to make and the part of the drag held back on the line. */
    private fun correct(center: Float, delta: Float, line: Float, held: Float): Pair<Float, Float> {
        if (line <= 0f) return delta to 0f
        if (center == line) {
            val drag = held + delta
            return if (abs(drag) < snap) 0f to drag else drag to 0f
        }
        if (abs(center + delta - line) < snap) return (line - center) to 0f
        return delta to 0f
    }
}
