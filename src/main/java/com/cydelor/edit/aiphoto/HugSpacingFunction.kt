/*
 * Horizontal item offsets for a RecyclerView, built from the item's first and last flags. Layout
 * direction is rechecked on every call. Only left and right are written; top and bottom keep
 * whatever the caller set.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.LayoutUtil

/**
 * 列表项间距：首项使用 `rtlFirstSpacing`，其余项使用 `leftFirstSpacing`，末项在另一侧再加
 * `rtlFirstSpacing`。RTL 布局下左右对调。
 */
internal class HugSpacingFunction(
    private val recyclerView: RecyclerView,
    private val rtlFirstSpacing: Int,
    private val leftFirstSpacing: Int,
) : (Rect, Boolean, Boolean) -> Unit {

    override fun invoke(rect: Rect, first: Boolean, last: Boolean) {
        val ctx = recyclerView.context
        // In RTL the leading side is the right, so the first-item and gap spacing move there.
        if (LayoutUtil.isRtl(ctx)) {
            rect.right = if (first) rtlFirstSpacing else leftFirstSpacing
            rect.left = if (last) rtlFirstSpacing else 0
        } else {
            // Example: in LTR, a middle item gets leftFirstSpacing on the left and 0 on the right.
            // A lone item that is both first and last gets rtlFirstSpacing on both sides.
            rect.left = if (first) rtlFirstSpacing else leftFirstSpacing
            rect.right = if (last) rtlFirstSpacing else 0
        }
    }
}
