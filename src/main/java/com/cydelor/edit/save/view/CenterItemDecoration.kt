/*
 * Pads the first item's left and the last item's right by half the free width, so either end item
 * can sit centered.
 */
package com.cydelor.edit.save.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CenterItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val itemWidth = view.layoutParams.width
        // For example, a parent of 1080 and an item of 338 give (1080 − 338) / 2 = 371.
        val offset = (parent.width - itemWidth) / 2
        if (position == 0) {
            outRect.left = offset
        } else if (position == state.itemCount - 1) {
            outRect.right = offset
        }
    }
}
