/*
 * Builds an ad-backed dialog with a title, body text, image, subtext and confirm and cancel
 * buttons, and places the ad in binding.container through getContainer. Title and content are set
 * once at construction. Confirm text, image and subtext can be changed later through setters. Both
 * buttons close the dialog, which starts BaseAdDialog's ad removal and reload, before notifying
 * the inherited listener.
 */
package com.cydelor.base.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import databinding.DialogImageTextBinding

class ImageTextDialog(
    private var title: String,
    private var content: String,
    adScene: String,
    context: Context,
    backupScene: String?
) : BaseAdDialog(adScene, context, backupScene) {

    private val binding = DialogImageTextBinding.inflate(layoutInflater)

    private var imageResId: Int = -1;

    init {
        setContentView(binding.root)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (imageResId != -1) {
            binding.image.setImageResource(imageResId)
        }

        binding.confirm.setOnClickListener(::onConfirmClick)
        binding.cancel.setOnClickListener(::onCancelClick)
        binding.title.text = title
        binding.content.text = content
    }

    fun setConfirmText(text: String) {
        binding.confirm.text = text
    }

    private fun onConfirmClick(view: View) {
        // BaseAdDialog.dismiss already calls listener.onDismiss, so the listener receives
        // onDismiss before onConfirm.
        dismiss()
        listener?.onConfirm()
    }

    private fun onCancelClick(view: View) {
        dismiss()
        listener?.onCancel()
    }

    fun setImageResource(resId: Int) {
        // The id is recorded and also applied to the view at once, because the init block has
        // already run by the time this can be called.
        imageResId = resId
        binding.image.setImageResource(resId)
    }

    fun setSubtext(text: String) {
        binding.subtext.text = text
    }

    override fun getContainer(): ViewGroup {
        return binding.container
    }

    companion object

}
