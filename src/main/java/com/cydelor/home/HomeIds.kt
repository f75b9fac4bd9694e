/*
 * View ids that the home and promotion screens find in their layouts, kept as static fields.
 */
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
    /**
     * From here to detailContainer, the fields drop the promotion_ prefix of their ids, so top and
     * bottom mean the promotion views.
     */
    @JvmField val close = R.id.promotion_close
    @JvmField val retry = R.id.promotion_retry
    @JvmField val social = R.id.promotion_social
    @JvmField val networkErrorLayout = R.id.promotion_network_error
    @JvmField val promotion = R.id.promotion_content
    @JvmField val top = R.id.promotion_top
    @JvmField val bottom = R.id.promotion_bottom
    @JvmField val detailContainer = R.id.promotion_detail_container
    @JvmField val settingButton = R.id.btn_setting
    @JvmField val cancelButton = R.id.btn_cancel
}
