package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.ImagePreviewDialog

/**
 * Each call builds a new dialog; no instance is cached or reused.
 */
internal object ImagePreviewDialogProvider : () -> ImagePreviewDialog {
    override fun invoke() = ImagePreviewDialog()
}
