package com.cydelor.base.view

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * The failure dialog of a job that could not go on (R.layout.dialog_detect_failed): a
 * [CommonDialog] whose window is [width] by [height] pixels; 0 keeps the content's height.
 */
class DetectFailedCommonDialog(context: Context, private val width: Int, private val height: Int) :
    CommonDialog(context) {

    override fun setContentView(view: View) {
        super.setContentView(view)
        window?.setLayout(width, if (height > 0) height else ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
