package com.cydelor.edit.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout

/**
 * The AE text input row of the editor's text dialog; a back press while the keyboard is up (which
 * the window would not see) is handed to its listener, so the dialog closes with the keyboard.
 */
class CombineTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var listener: (() -> Unit)? = null

    fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && listener != null) {
            listener?.invoke()
            return true
        }
        return super.dispatchKeyEventPreIme(event)
    }
}
