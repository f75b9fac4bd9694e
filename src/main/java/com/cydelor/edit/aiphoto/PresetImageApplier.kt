/*
 * Puts a preset image into slot 2 only when imagePaths[2] is null or empty; an occupied slot is
 * left unchanged and logged.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.Logger
import java.io.File

/**
 * 应用预设图片
 * @param file 图片文件
 */
internal fun AiToolVideoHugActivity.applyPresetImage(file: File) {
    val existingImage = imagePaths[2]
    if (existingImage.isNullOrEmpty()) {
        pendingImageIndex = 2
        setImage(file.absolutePath, false)
    } else {
        Logger.debug(logTag, "Solo second cell already available! $existingImage")
    }
}
