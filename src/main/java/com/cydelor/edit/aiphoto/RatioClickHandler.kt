package com.cydelor.edit.aiphoto

import app.effect.ImageRatio
import app.effect.toIdentifier
import app.tracking2.EventTracker

/**
 * 比例点击处理器
 */
class RatioClickHandler(private val activity: AiToolVideoHugActivity) {

    /**
     * 处理比例点击事件
     *
     * @param imageRatio 选择的图片比例
     */
    fun onRatioClick(imageRatio: ImageRatio) {
        // Stored first, so the activity already holds the new ratio when any crop callback runs.
        activity.ratioItem = imageRatio
        // Solo mode uses one crop callback, while the other mode passes the ratio to callbacks 1
        // and 2, and a missing callback is skipped.
        if (activity.isSoloModeSelected) {
            activity.cropCallback?.invoke(imageRatio)
        } else {
            activity.cropCallbacks[1]?.invoke(imageRatio)
            activity.cropCallbacks[2]?.invoke(imageRatio)
        }
        // The event's type value follows the same solo-mode flag as the branch above.
        EventTracker.logEventWithParams(
            "tools_aivideo_ratio_click",
            mapOf("type" to if (activity.isSoloModeSelected) "aivideo" else "transformation",
                "ratio" to imageRatio.toIdentifier())
        )
    }
}
