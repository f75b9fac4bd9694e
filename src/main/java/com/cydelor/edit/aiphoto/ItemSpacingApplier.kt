/*
 * Sets horizontal offsets for RecyclerView items and swaps the sides in right-to-left layouts, so
 * the edge padding stays at the ends of the list.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.LayoutUtil

private class ItemSpacingApplier(
    private val recyclerView: RecyclerView,
    private val edgeSpacing: Int,
    private val spacing: Int
) {
    fun applySpacing(outRect: Rect, isFirst: Boolean, isLast: Boolean) {
        val isRtl = LayoutUtil.isRtl(recyclerView.context)
        if (isRtl) {
            outRect.right = if (isFirst) edgeSpacing else spacing
            outRect.left = if (isLast) edgeSpacing else 0
        } else {
            // With edge 16 and spacing 8, three items get left 16, 8, 8 and right 0, 0, 16, and a
            // single item gets 16 on both sides.
            outRect.left = if (isFirst) edgeSpacing else spacing
            outRect.right = if (isLast) edgeSpacing else 0
        }
    }
}
