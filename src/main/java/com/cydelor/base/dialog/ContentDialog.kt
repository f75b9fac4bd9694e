/*
 * Shows a fixed text message with confirm and cancel buttons. Back press and outside touches do
 * not close it. Each button closes the dialog and then notifies the optional listener set through
 * setListener.
 */
package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.cydelor.base.R
import databinding.DialogContentBinding

class ContentDialog(
    private val content: String,
    context: Context,
) : Dialog(context, R.style.DialogTheme) {

    private val binding = DialogContentBinding.inflate(layoutInflater)

    private var imageResId: Int = -1

    private var listener: ContentDialogListener? = null

    interface ContentDialogListener {
        fun onCancel()
        fun onConfirm()
    }

    init {
        setContentView(binding.root)

        // With both disabled, the dialog closes only through one of the two buttons or a dismiss
        // call from code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (imageResId != -1) {
            binding.image.setImageResource(imageResId)
        }

        binding.confirm.setOnClickListener(::onConfirmClick)
        binding.cancel.setOnClickListener(::onCancelClick)

        binding.content.text = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun setListener(listener: ContentDialogListener?) {
        this.listener = listener
    }

    /**
     * dismiss runs before the callback, so the listener is told only after the dialog has closed;
     * a null listener just closes it.
     */
    private fun onConfirmClick(view: View) {
        dismiss()
        listener?.onConfirm()
    }

    private fun onCancelClick(view: View) {
        dismiss()
        listener?.onCancel()
    }

    companion object
}
