/*
 * Spacing dimension ids of the home lists. com.cydelor.home.guide has its own HomeDimens, so the
 * import decides which one a caller gets.
 */
package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Dimensions of the home screens' lists.
 */
object HomeDimens {
    @JvmField val itemSpacing = R.dimen.home_item_spacing
    @JvmField val itemSpacingEdge = R.dimen.home_item_spacing_edge
    /**
     * These two alias itemSpacing and itemSpacingEdge, so they always resolve to the same sizes.
     */
    @JvmField val VERTICAL_SPACING = R.dimen.home_item_spacing
    @JvmField val HORIZONTAL_SPACING = R.dimen.home_item_spacing_edge
    @JvmField val dp12 = R.dimen.home_dp12
    @JvmField val dp17 = R.dimen.home_dp17
    @JvmField val dp18 = R.dimen.home_dp18
    @JvmField val gridSpacing = R.dimen.promotion_grid_spacing
}
