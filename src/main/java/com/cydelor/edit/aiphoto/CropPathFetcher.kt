/*
 * Reads the activity's pathProvider at call time rather than at construction, runs it, and yields
 * null when none is set.
 */
package com.cydelor.edit.aiphoto

/**
 * 执行 activity 当前的 `pathProvider`，返回裁剪结果的文件路径；未设置时返回 null。
 */
internal class CropPathFetcher(private val activity: AiPhotoVideoHugActivity) {
    suspend fun fetch(): String? {
        val provider: (() -> String?)? = activity.pathProvider
        return provider?.invoke()
    }
}
