/*
 * Sets horizontal RecyclerView item offsets and swaps left and right in right-to-left layouts.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.LayoutUtil

internal class ItemInsetsApplier(
    private val recyclerView: RecyclerView,
    private val spacing: Int,
    private val edgeSpacing: Int
) : (Rect, Boolean, Boolean) -> Unit {

    override fun invoke(outRect: Rect, isFirst: Boolean, isLast: Boolean) {
        applyItemInsets(outRect, isFirst, isLast)
    }

    private fun applyItemInsets(outRect: Rect, isFirst: Boolean, isLast: Boolean) {
        val isRtl = LayoutUtil.isRtl(recyclerView.context)
        // The first item gets spacing on its leading side and every other item gets edgeSpacing;
        // only the last item gets spacing on its trailing side. With spacing 16 and edgeSpacing 8
        // in LTR, a middle item gets left 8 and right 0.
        if (isRtl) {
            outRect.right = if (isFirst) spacing else edgeSpacing
            outRect.left = if (isLast) spacing else 0
        } else {
            outRect.left = if (isFirst) spacing else edgeSpacing
            outRect.right = if (isLast) spacing else 0
        }
    }
}
