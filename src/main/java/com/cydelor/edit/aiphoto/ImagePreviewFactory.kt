/*
 * Factory that builds a new ImagePreviewDialog on each invocation.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.ImagePreviewDialog

/**
 * 创建新的 ImagePreviewDialog。
 */
internal object ImagePreviewFactory : () -> ImagePreviewDialog {
    override fun invoke(): ImagePreviewDialog = ImagePreviewDialog()
}
