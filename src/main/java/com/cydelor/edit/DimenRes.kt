package com.cydelor.edit

/** The sizes of the AI photo pages' ratio lists, under the names the pages use. */
object DimenRes {
    @JvmField val ratio_start_margin = R.dimen.ai_photo_ratio_start_margin
    @JvmField val ratio_end_margin = R.dimen.ai_photo_ratio_end_margin
    @JvmField val ratio_item_width = R.dimen.ai_photo_ratio_item_width
}
