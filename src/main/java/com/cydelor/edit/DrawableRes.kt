/*
 * Exposes drawable resource ids to Java as static fields, so pages refer to these names instead of
 * to R.drawable directly.
 */
package com.cydelor.edit

/** The pictures the AI photo pages show, under the names the pages use. */
object DrawableRes {
    @JvmField val ratio916 = R.drawable.ai_photo_ratio_9_16
    @JvmField val ratio23 = R.drawable.ai_photo_ratio_2_3
    @JvmField val ratio34 = R.drawable.ai_photo_ratio_3_4
    @JvmField val ratio11 = R.drawable.ai_photo_ratio_1_1
    @JvmField val tabIndicator = R.drawable.ai_photo_tab_indicator
    /**
     * The video seek bar fields resolve to the filter seek bar's drawables, so both bars share one
     * look.
     */
    @JvmField val videoSeekBarProgress = R.drawable.filter_seek_bar_progress
    @JvmField val videoSeekBarThumb = R.drawable.filter_seek_bar_thumb
    @JvmField val videoSeekBarBubble = R.drawable.filter_seek_bar_bubble
    @JvmField val thumb_placeholder = R.drawable.video_crop_thumb_placeholder
}
