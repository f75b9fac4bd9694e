/*
 * Handles the content dialog: cancelling hides the watermark image and sets
 * Const.isRemoveAiWatermarkOnce to true, while confirming does nothing.
 */
package com.lanbetec.facefusion

import android.view.View
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.ContentDialog

class RemoveWatermarkListener(
    private val activity: PreviewFusionActivity,
) : ContentDialog.ContentDialogListener {
    override fun onConfirm() {
    }

    override fun onCancel() {
        with(activity) {
            binding.ivWatermark.visibility = View.GONE
            Const.isRemoveAiWatermarkOnce = true
        }
    }
}
