/*
 * Adds a RecyclerView extension that smooth-scrolls to a position and lands the target item
 * centered, not just visible at an edge.
 */
package com.cydelor.edit.save.view

import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.scrollTo(pos: Int) {
    smoothScrollTo(this, pos)
}

private fun smoothScrollTo(view: RecyclerView, pos: Int) {
    val smooth = object : LinearSmoothScroller(view.context) {

        /**
         * 取靠前对齐与靠后对齐两种偏移的平均值，使目标项滚动到中间
         */
        override fun calculateDxToMakeVisible(view: View?, snapPreference: Int): Int {
            // Averages the start-aligned (-1) and end-aligned (1) offsets, which gives the offset
            // that puts the item's center in the middle.
            return (super.calculateDxToMakeVisible(view, -1) + super.calculateDxToMakeVisible(view, 1)) / 2
        }

    }
    smooth.targetPosition = pos
    view.layoutManager?.startSmoothScroll(smooth)
}
