/*
 * A full-width dialog at the bottom of the screen for editing a layer's text, which passes the
 * edited string to an OnConfirmListener. showForLayer opens it and fills the field,
 * setKeyboardVisible toggles the soft keyboard on the field, and a click on clearIcon confirms the
 * entry.
 */
package com.cydelor.edit

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import ui.binding.InputLayoutBinding

class CombineTextInputDialog(context: Context) :
    Dialog(context, R.style.Style_TransparentDialog) {

    /**
     * Inflated on first use, so onCreate and any later access share the same view instances.
     */
    private val binding: InputLayoutBinding by lazy {
        InputLayoutBinding.inflate(layoutInflater)
    }
    private var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The input layout's own listener dismisses the dialog, whereas confirm only hides it.
        binding.inputLayout.setListener {
            dismiss()
        }

        val window = window
        val attr = window?.attributes
        attr?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr?.gravity = Gravity.BOTTOM
        window?.attributes = attr
        binding.clearIcon.setOnClickListener(::onConfirmClick)
    }

    /**
     * show runs first so that onCreate has set the content view before the field is filled. The
     * cursor is then placed after the last character, and a null layer or property leaves the
     * previous text in place.
     */
    fun showForLayer(layer: ILayer?) {
        show()
        layer?.property?.let { property ->
            binding.inputField.setText(property.text, null)
            binding.inputField.setSelection(property.text.length)
        }
    }

    private fun confirm() {
        binding.inputField.text?.toString()?.let { listener?.onConfirm(it) }
        hide()
    }

    private fun onConfirmClick(view: View) {
        confirm()
    }

    fun setKeyboardVisible(show: Boolean) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.apply {
            if (show) {
                binding.inputField.requestFocus()
                showSoftInput(binding.inputField, InputMethodManager.SHOW_IMPLICIT)
            } else {
                hideSoftInputFromWindow(binding.inputField.windowToken, 0)
            }
        }
    }

    interface OnConfirmListener {
        fun onConfirm(text: String)
    }

    companion object
}
