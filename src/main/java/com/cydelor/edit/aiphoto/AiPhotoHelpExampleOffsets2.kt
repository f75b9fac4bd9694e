/*
 * Acts as a callback that sets item offsets from a rect and first/last flags. Every item gets
 * spacing on both sides, and the first and last items get edgeSpacing on their outer side,
 * mirrored for right-to-left layouts. recyclerView must be assigned before the first call, since
 * it is lateinit and is read on every call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.LayoutUtil

internal class AiPhotoHelpExampleOffsets2 : (Rect, Boolean, Boolean) -> Unit {

    lateinit var recyclerView: RecyclerView

    var edgeSpacing: Int = 0

    var spacing: Int = 0

    /**
     * For example, with spacing 10 and edgeSpacing 24 in a right-to-left layout, the first item
     * gets right 24 and left 10, middle items get 10 and 10, and the last item gets left 24 and
     * right 10. A lone item takes only the first branch.
     */
    fun applyOffsets(outRect: Rect, isFirst: Boolean, isLast: Boolean) {
        outRect.right = spacing
        outRect.left = spacing
        val isRtl = LayoutUtil.isRtl(recyclerView.context)
        if (isRtl) {
            if (isFirst) {
                outRect.left = spacing
                outRect.right = edgeSpacing
            } else if (isLast) {
                outRect.left = edgeSpacing
                outRect.right = spacing
            }
        } else {
            if (isFirst) {
                outRect.left = edgeSpacing
                outRect.right = spacing
            } else if (isLast) {
                outRect.left = spacing
                outRect.right = edgeSpacing
            }
        }
    }

    override fun invoke(outRect: Rect, isFirst: Boolean, isLast: Boolean) {
        applyOffsets(outRect, isFirst, isLast)
    }
}
