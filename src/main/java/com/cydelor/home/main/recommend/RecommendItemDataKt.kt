/*
 * Derives display values from RecommendItemData (cover URL, capped name, suffixed video URL) plus
 * a pressed-state colour list.
 */
package com.cydelor.home.main.recommend

import android.content.res.ColorStateList
import android.text.TextUtils
import com.cydelor.base.engine.withAlpha
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.Logger
import app.device.DeviceUtil2

fun RecommendItemData.getCoverUrl(): String {
    return this.template?.iconUrl ?: ""
}

fun RecommendItemData.getDisplayName(): String {
    var format = text ?: ""
    if (!TextUtils.isEmpty(format)) {
        // Example: 25 characters become the first 20 plus an ellipsis, and 20 or fewer pass
        // unchanged.
        if (format.length > 20) {
            format = format.substring(0, 20) + "\u2026"
        }
    }
    return format
}

fun RecommendItemData.getVideoUrl(): String {
    var videoPath = template?.videoPreviewUrl
    if (videoPath != null) {
        if (videoPath.startsWith("http://")) {
            // Rewrites the template's stored URL to https, so later calls see it, while the suffix
            // goes only on the returned string.
            template?.videoPreviewUrl = videoPath.replace("http://", "https://")
        }
        videoPath = template?.videoPreviewUrl + DeviceUtil2.getVideoSuffix(AppContext.getApplication())
        Logger.debug("RecommendItemData", "videoPath: $videoPath")
    }

    return videoPath ?: ""
}

fun createColorStateList(color: Int): ColorStateList {
    val fgColfr = color.withAlpha(0.5f)
    // The empty state set matches everything, so it must come after pressed.
    val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
    val colors = intArrayOf(fgColfr, color)
    return ColorStateList(states, colors)
}
