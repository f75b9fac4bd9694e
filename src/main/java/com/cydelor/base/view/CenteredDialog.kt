package com.cydelor.base.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup

/**
 * A dialog in the middle of the screen, [width] pixels wide and [height] pixels high; 0 for
 * either leaves that side to its content.
 */
class CenteredDialog(context: Context, private val width: Int, private val height: Int) : Dialog(context) {

    override fun show() {
        super.show()
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.CENTER)
            setLayout(
                if (width > 0) width else ViewGroup.LayoutParams.WRAP_CONTENT,
                if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }
    }
}
