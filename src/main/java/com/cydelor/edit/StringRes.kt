/*
 * Gathers string resource ids into one object. Each field is an Int id from the generated R class,
 * not the text itself, so callers still resolve it through a Context or a view. @JvmField makes
 * each one a static field for Java callers.
 */
package com.cydelor.edit

/** The text resources the AI photo pages show, under the names the pages use. */
object StringRes {
    @JvmField val adLoadFailed = R.string.ai_photo_ad_load_failed
    @JvmField val adEmpty = R.string.ai_photo_ad_empty
    @JvmField val expandUnsupported = R.string.ai_photo_expand_unsupported
    @JvmField val imageLoadFailed = R.string.ai_photo_image_load_failed
    @JvmField val maxRatioTip = R.string.ai_photo_max_ratio_tip
    @JvmField val cropTooSmall = R.string.ai_photo_crop_too_small
    @JvmField val progress_label = R.string.edit_progress_label
    @JvmField val filter_title = R.string.filter_title
    @JvmField val load_failed = R.string.filter_load_failed
    @JvmField val ADJUST = R.string.adjust
    @JvmField val video_open_failed = R.string.video_crop_open_failed
    @JvmField val video_load_failed = R.string.video_crop_load_failed
    @JvmField val clip_duration_format = R.string.video_crop_duration_format
    @JvmField val playerErrorTip = R.string.edit_player_error_tip
    /**
     * Points at a hug prompt resource, not an ai_photo one.
     */
    @JvmField val textLimitExceeded = R.string.hug_prompt_limit_exceeded
}
