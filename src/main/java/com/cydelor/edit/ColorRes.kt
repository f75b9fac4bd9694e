/*
 * Maps the names the edit pages use to colour resource ids, as static fields that Java reads
 * without a companion.
 */
package com.cydelor.edit

/** The colours the edit pages paint with, under the names the pages use. */
object ColorRes {
    @JvmField val selected_text_start = R.color.edit_selected_text_start
    @JvmField val selected_text_end = R.color.edit_selected_text_end
    @JvmField val tabSelected = R.color.edit_tab_selected
    @JvmField val tabNormal = R.color.edit_tab_normal
    /**
     * colorTextActive and colorTextHint resolve to the same colours as tabSelected and tabNormal,
     * so changing either resource changes both names.
     */
    @JvmField val colorTextActive = R.color.edit_tab_selected
    @JvmField val colorTextHint = R.color.edit_tab_normal
    /**
     * The crop mask reuses the photo editor's surface colour rather than a colour of its own.
     */
    @JvmField val cropMaskBackground = R.color.photoedit_editor_surface_primary
    @JvmField val dialog_background = R.color.edit_dialog_background
    @JvmField val saveProgressBackground = R.color.save_progress_background
    @JvmField val seekBarText = R.color.filter_seek_bar_text
    @JvmField val RECT = R.color.adjust_rect
    @JvmField val MASK = R.color.adjust_mask
    @JvmField val timeline_duration_text = R.color.video_crop_duration_text
    @JvmField val timeline_stroke = R.color.video_crop_timeline_stroke
    @JvmField val timeline_mask = R.color.video_crop_timeline_mask
    @JvmField val timeline_playhead = R.color.video_crop_timeline_playhead
}
