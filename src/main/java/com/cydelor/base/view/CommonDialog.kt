package com.cydelor.base.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

/**
 * The app's plain question dialog: no title bar and a clear window, so the content view that the
 * caller sets (R.layout.dialog_common) is all that shows; back and outside taps dismiss it.
 */
open class CommonDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
