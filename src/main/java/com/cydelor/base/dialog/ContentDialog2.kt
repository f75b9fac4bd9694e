/*
 * Shows a dialog that cannot be cancelled, with a text message, confirm and cancel buttons, and an
 * optional image and subtitle, and hosts ad content in the container it hands to the base class.
 * The constructor inflates the binding, sets it as the content and wires both buttons. Each button
 * dismisses the dialog first and then reports to the inherited listener, if one is set. The
 * setters can be called after construction to change the button texts, the image or the subtitle.
 */
package com.cydelor.base.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import databinding.ContentDialog2Binding

class ContentDialog2(
    content: String,
    adScene: String,
    context: Context,
    backupScene: String?
) : BaseAdDialog(adScene, context, backupScene) {

    companion object

    /**
     * This is declared above the init block because Kotlin runs property initializers and init
     * blocks in source order, so the binding exists before setContentView uses it.
     */
    private val binding = ContentDialog2Binding.inflate(layoutInflater)

    private var imageResId = -1

    init {
        setContentView(binding.root)
        // The back key and outside touches are both disabled, so the dialog's own way to close is
        // through its two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (imageResId != -1) {
            binding.imageView.setImageResource(imageResId)
        }

        binding.positiveButton.setOnClickListener { onPositiveClick(it) }
        binding.negativeButton.setOnClickListener { onNegativeClick(it) }

        binding.contentText.text = content
    }

    private fun onPositiveClick(v: View) {
        // The dialog is dismissed before the listener is notified.
        dismiss()
        listener?.onConfirm()
    }

    private fun onNegativeClick(v: View) {
        dismiss()
        listener?.onCancel()
    }

    override fun getContainer(): ViewGroup {
        return binding.container
    }

    fun setPositiveText(text: String) {
        binding.positiveButton.text = text
    }

    fun setCancelText(text: String) {
        binding.negativeButton.text = text
    }

    /**
     * The id is stored and also applied to the image view right away, so calling this after
     * construction takes effect at once.
     */
    fun setImageResId(resId: Int) {
        imageResId = resId
        binding.imageView.setImageResource(imageResId)
    }

    fun setSubtitle(text: String) {
        binding.subtitleText.text = text
    }
}
