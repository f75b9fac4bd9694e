/*
 * Fills image slot 2 with the given file only when that slot is null or empty. The pending index
 * is set to 2 just before onImageSelected receives the file's absolute path. A filled slot is left
 * unchanged and only logged.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.Logger
import java.io.File

/**
 * 位置 2 尚无图片时，用预置图片填充该位置；否则只记录日志。
 */
internal class PresetImageLoader(
    private val activity: AiPhotoVideoHugActivity,
    private val file: File,
) {
    suspend fun run() {
        val existing = activity.imagePaths[2]
        if (existing.isNullOrEmpty()) {
            activity.pendingImageIndex = 2
            activity.onImageSelected(file.absolutePath)
        } else {
            Logger.debug(activity.logTag, "Solo second cell already available! $existing")
        }
    }
}
