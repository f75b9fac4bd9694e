/*
 * Shows an ad-backed dialog with confirm, cancel and extra buttons, and places the ad in
 * binding.container. Title and confirm text are set through setters after construction. Confirm
 * and cancel close first, so the listener gets onDismiss and then onConfirm or onCancel. The extra
 * button reverses that order: onExtraAction comes before dismiss triggers onDismiss and the ad
 * reload.
 */
package com.cydelor.base.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import databinding.DialogThreeButtonBinding

class ThreeButtonDialog(
    adScene: String,
    context: Context,
    backupScene: String?
) : BaseAdDialog(adScene, context, backupScene) {

    private val binding = DialogThreeButtonBinding.inflate(layoutInflater)

    private var imageResId: Int = -1

    init {
        setContentView(binding.root)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (imageResId != -1) {
            binding.image.setImageResource(imageResId)
        }

        // All three buttons report through the listener inherited from BaseAdDialog; with no
        // listener set, clicks only close the dialog.
        binding.confirm.setOnClickListener(::onConfirmClick)
        binding.cancel.setOnClickListener(::onCancelClick)
        binding.extra.setOnClickListener(::onExtraClick)
    }

    override fun getContainer(): ViewGroup {
        return binding.container
    }

    fun setConfirmText(text: String) {
        binding.confirm.text = text
    }

    fun setTitleText(text: String) {
        binding.title.text = text
    }

    private fun onConfirmClick(view: View) {
        dismiss()
        listener?.onConfirm()
    }

    private fun onCancelClick(view: View) {
        dismiss()
        listener?.onCancel()
    }

    /**
     * The listener is called while the dialog is still showing and its ad is still in the
     * container; dismiss comes after.
     */
    private fun onExtraClick(view: View) {
        listener?.onExtraAction()
        dismiss()
    }

    companion object
}
