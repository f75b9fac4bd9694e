/*
 * Gives every list item 12dp of space above it and 16dp on each side, and adds a 324dp gap below
 * the last item only.
 */
package com.cydelor.home

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.DensityUtils

/**
 * Item spacing decoration for RecyclerView
 *
 * @param context Context for dimension conversion
 */
class ItemSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {

    // Spacing in pixels
    private val firstItemTop = DensityUtils.dpToPx(context, 12f)
    private val itemTop = DensityUtils.dpToPx(context, 12f)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // A view that is being removed can report -1 here and then gets itemTop. With an empty
        // adapter, -1 also equals itemCount - 1, so that view gets the bottom gap.
        val position = parent.getChildAdapterPosition(view)

        if (position == 0) {
            outRect.top = firstItemTop
        } else {
            outRect.top = itemTop
        }
        outRect.left = DensityUtils.dpToPx(view.context, 16f)
        outRect.right = DensityUtils.dpToPx(view.context, 16f)

        val adapter = parent.adapter
        // Example: with 5 items, only position 4 gets the 324dp bottom, and the others get no
        // bottom offset from this decoration.
        if (adapter != null && position == adapter.itemCount - 1) {
            outRect.bottom = DensityUtils.dpToPx(view.context, 324f)
        }
    }
}
