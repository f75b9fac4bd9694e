package com.cydelor.home.guide

import com.mivii.mvlite.editor.R

/** Dimensions of the guide pages and the style grid. */
object HomeDimens {
    @JvmField val guideImageHeight = R.dimen.firstlaunch_guide_image_height
    @JvmField val guideTopHeight = R.dimen.firstlaunch_guide_top_height
    @JvmField val itemSpacing = R.dimen.firstlaunch_style_spacing
    @JvmField val firstRowSpacing = R.dimen.firstlaunch_style_first_row_spacing
}
