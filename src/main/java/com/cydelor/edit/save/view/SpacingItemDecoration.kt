/*
 * Adds innerSpacing between neighboring items by giving each side half of it, with no outer
 * spacing before the first item or after the last.
 */
package com.cydelor.edit.save.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val innerSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        //第一位左侧没有边距
        outRect.left = if (position == 0) 0 else {
            // Integer halving: an innerSpacing of 9 gives 4 per side, so 8 px between items.
            innerSpacing / 2
        }
        //最后一位右侧没有边距
        outRect.right = if (position == state.itemCount - 1) 0 else {
            innerSpacing / 2
        }
    }
}
