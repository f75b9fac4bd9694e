package com.cydelor.edit

/** The view ids the edit pages' hand-written bindings look up, under the names the bindings use. */
object IdRes {
    @JvmField val appBar = R.id.appBar
    @JvmField val recycler = R.id.recycler
    @JvmField val videoPlayer = R.id.videoPlayer
    @JvmField val emptyText = R.id.emptyText
    @JvmField val btn_icon = R.id.btn_icon
    @JvmField val tv_text = R.id.tv_text
    @JvmField val icon_left = R.id.icon_left
    @JvmField val icon_right = R.id.icon_right
    @JvmField val label = R.id.label
    @JvmField val iv_frame_item = R.id.iv_frame_item
    @JvmField val tv_frame_item_name = R.id.tv_frame_item_name
    @JvmField val aiExpandView = R.id.aiExpandView
    @JvmField val constraintLayout = R.id.constraintLayout
    @JvmField val frameLayout = R.id.frameLayout
    @JvmField val frameLayout2 = R.id.frameLayout2
    @JvmField val textItem = R.id.textItem
    @JvmField val frameLayout3 = R.id.frameLayout3
    @JvmField val space = R.id.space
    @JvmField val overlayItem = R.id.overlayItem
    @JvmField val textView = R.id.textView
    @JvmField val textView2 = R.id.textView2
    @JvmField val view = R.id.view
    @JvmField val viewPager = R.id.viewPager
    @JvmField val view2 = R.id.view2
    @JvmField val node_point_bar = R.id.node_point_bar
    @JvmField val recycler_view = R.id.recycler_view
    @JvmField val rv_panel = R.id.rv_panel
    @JvmField val item_thumbnail = R.id.item_thumbnail
    @JvmField val tv_empty = R.id.tv_empty
    @JvmField val iv_thumbnail_item = R.id.iv_thumbnail_item
    @JvmField val frame_container = R.id.frame_container
    @JvmField val watermark = R.id.watermark
    @JvmField val top_area = R.id.top_area
    @JvmField val overlay = R.id.overlay
    @JvmField val guide_view = R.id.guide_view
    @JvmField val progress_animation = R.id.progress_animation
    @JvmField val progress_close = R.id.progress_close
    @JvmField val progress_text = R.id.progress_text
    @JvmField val btn_image = R.id.btn_image
    @JvmField val view_divider = R.id.view_divider
    @JvmField val container = R.id.container
    @JvmField val contentPanel = R.id.contentPanel
    @JvmField val iconLeft = R.id.iconLeft
    @JvmField val iconRight = R.id.iconRight
    @JvmField val avatar = R.id.avatar
    @JvmField val bottomPanel = R.id.bottomPanel
    @JvmField val progressPanel = R.id.progressPanel
    @JvmField val progress = R.id.progress
    @JvmField val percentText = R.id.percentText
    @JvmField val hintText = R.id.hintText
    @JvmField val clearIcon = R.id.clearIcon
    @JvmField val inputField = R.id.inputField
}
