/*
 * Stores the chosen ratio on the activity, then passes it to cropCallback, and skips that call
 * when the callback is null.
 */
package com.cydelor.edit.aiphoto

import app.effect.ImageRatio

/**
 * 记录选中的比例，并转发给当前的跳转回调（如有）。
 */
internal class RatioSelectListener(private val activity: AiPhotoVideoHugActivity) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        activity.selectedRatio = ratio
        val jump = activity.cropCallback
        jump?.invoke(ratio)
    }
}
