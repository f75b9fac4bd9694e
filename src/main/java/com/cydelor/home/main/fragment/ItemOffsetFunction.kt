/*
 * Sets vertical spacing for rows in the template list: preset rows and non-header rows get the
 * shared top gap, and group headers get none.
 */
package com.cydelor.home.main.fragment

import android.graphics.Rect

internal object ItemOffsetFunction : (Rect, Boolean, Boolean) -> Unit {
    override fun invoke(p1: Rect, p2: Boolean, p3: Boolean) {
        computeItemOffsets(p1, p2, p3)
    }

    fun computeItemOffsets(outRect: Rect, isPreset: Boolean, isGroupHeader: Boolean) {
        // For example, isPreset=false with isGroupHeader=true gives a top of 0, while a preset row
        // gets dimenTop even when it is a header.
        if (isPreset || !isGroupHeader) {
            outRect.top = AiPhotoTemplatesFragment.dimenTop
        }else {
            outRect.top = 0
        }

        outRect.bottom = 0
    }
}
