/*
 * Holds dimension resource ids, not pixel values, as static fields. Callers still turn them into
 * pixels through Resources, for example with getDimensionPixelSize.
 */
package com.cydelor.edit

/** The sizes of the AI photo pages' ratio lists and the save page's cover, under the names the pages use. */
object DimenRes {
    @JvmField val ratio_start_margin = R.dimen.ai_photo_ratio_start_margin
    @JvmField val ratio_end_margin = R.dimen.ai_photo_ratio_end_margin
    @JvmField val ratio_item_width = R.dimen.ai_photo_ratio_item_width
    @JvmField val horizontalPadding = R.dimen.save_horizontal_padding
    @JvmField val squarePadding = R.dimen.save_square_padding
    @JvmField val sideMargin = R.dimen.save_side_margin
    @JvmField val snapThreshold = R.dimen.save_snap_threshold
    @JvmField val item_spacing = R.dimen.filter_item_spacing
    @JvmField val edge_spacing = R.dimen.filter_edge_spacing
    @JvmField val ITEM_OFFSET = R.dimen.adjust_item_offset
    /**
     * The four timeline_ fields resolve to video_crop_ dimensions, so the crop timeline's sizes
     * come from this object too.
     */
    @JvmField val timeline_edge_padding = R.dimen.video_crop_timeline_edge_padding
    @JvmField val timeline_thumb_width = R.dimen.video_crop_timeline_thumb_width
    @JvmField val timeline_stroke_width = R.dimen.video_crop_timeline_stroke_width
    @JvmField val timeline_playhead_extent = R.dimen.video_crop_timeline_playhead_extent
}
