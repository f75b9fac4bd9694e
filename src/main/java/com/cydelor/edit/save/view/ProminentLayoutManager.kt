package com.cydelor.edit.save.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.edit.DimenRes
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Scale the view as it approaches the center
 */
class ProminentLayoutManager(
    context: Context,
    private val minScaleDistanceFactor: Float = 1.5f, // a view is fully scaled down once it is [minScaleDistanceFactor] * half the width away from center
    private val scaleDownBy: Float = 0.14999998f
) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    private val snapThresholdPx = context.resources.getDimensionPixelSize(DimenRes.snapThreshold)

    private fun applyScaleEffect() {
        val center = width / 2f // center of the recyclerview
        // Example: width 1000 gives center 500 and maxDistance 750; a child 375px off center gets
        // factor 0.5 and scale 1 - 0.15 * 0.5 = 0.925.
        val maxDistance = minScaleDistanceFactor * center // maximum distance a view can be when scaling is required

        val childCount = childCount

        var remaining = 0f //余量

        for (i in 0 until childCount) {
            // i stays below childCount, so getChildAt never returns null here.
            val child = getChildAt(i)!!

            // distance to center of recyclerview
            val childCenter = (child.left + child.right) / 2f
            val distance = abs(childCenter - center)

            // mark the child activated if its center is within [snapThresholdPx] of the center of the recyclerview
            child.isActivated = distance < snapThresholdPx

            // scale factor is the distance normalised between 0 and [maxDistance]
            // coerce at most 1, so it doesn't invert once it passes maxDistance
            val scaleFactor = (distance / maxDistance).coerceAtMost(1f)
            val scale = 1f - (scaleDownBy * scaleFactor)
            child.scaleX = scale
            child.scaleY = scale

            // shift the child toward the center to close the gap left by scaling,
            // and carry the offset over to the neighbour so the views stay adjacent
            val direction = if (childCenter > center) -1 else 1
            // Half the width lost to scaling, signed toward the center: width 400 at scale 0.85
            // moves 30px.
            val scaleOffset = direction * child.width * (1 - scale) / 2
            child.translationX = remaining + scaleOffset
            // A child left of center moves right, and every child before it is pushed by twice
            // that amount. A child right of center moves left and adds twice its shift to the
            // carry for the children after it.
            if (scaleOffset > 0) {//向右移
                if (i >= 1) {
                    remaining = 0f
                    for (j in 0 until i) {
                        val forward = getChildAt(j)!!
                        forward.translationX = forward.translationX + scaleOffset * 2
                    }
                }
            } else if (scaleOffset < 0) {//向左移
                remaining += scaleOffset * 2
            } else {
                remaining = 0f
            }
        }
    }

    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        // Lays out views past the viewport so that neighbours pulled inward by scaling are already
        // present: width 1000 with the default 0.15 gives 1176.
        return (width / (1 - scaleDownBy)).roundToInt()
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // Scale and translation are recomputed after every layout pass as well as on every scroll.
        applyScaleEffect()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrollBy = super.scrollHorizontallyBy(dx, recycler, state)
        if (orientation == HORIZONTAL) {
            applyScaleEffect()
        }
        return scrollBy
    }
}
