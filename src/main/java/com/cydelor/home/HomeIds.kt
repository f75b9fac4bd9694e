package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * View ids that the home screens look up inside their layouts.
 */
object HomeIds {
    @JvmField val bannerImage = R.id.banner_image
    @JvmField val ivGuideImage = R.id.iv_guide_image
    @JvmField val ivGuideTop = R.id.iv_guide_top
    @JvmField val tv_title = R.id.tv_title
    @JvmField val iconView = R.id.home_tab_icon
    @JvmField val labelView = R.id.home_tab_label
}
