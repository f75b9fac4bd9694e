/*
 * Passes the file to setPicked for slot 2 only while that slot is null or empty, and otherwise
 * only logs.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.Logger
import java.io.File

internal fun AiPhotographEditActivity.loadSecondImagePreset(file: File) {
    val path = pickedImages[2]
    if (path.isNullOrEmpty()) {
        pendingImageIndex = 2
        setPicked(file.absolutePath)
        return
    }
    Logger.debug(logTag, "Solo second cell already available! $path")
}
