/*
 * Builds, without showing, a WebpGuideVideoDialog for this Activity and the given resources.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity

/**
 * 创建WebP播放弹窗的便捷方法
 */
fun Activity.createWebpGuideVideoDialog(
    webpResId: Int,
    holderResId: Int
): WebpGuideVideoDialog {
    return WebpGuideVideoDialog(this, webpResId, holderResId)
}
