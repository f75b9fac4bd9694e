/*
 * Loads an example image file into image slot 2 through setImage, then clears the userEditedPrompt
 * flag.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.Logger
import java.io.File

/**
 * @param tempFile 应用到第二格
 */
internal fun AiToolVideoHugActivity.applyExampleImage(tempFile: File) {
    pendingImageIndex = 2
    setImage(tempFile.absolutePath, false)
    userEditedPrompt = false
    Logger.debug(logTag, "双图模式下清空所有图片后，加载示例图片到第二张位置，重置用户选择图片标记")
}
