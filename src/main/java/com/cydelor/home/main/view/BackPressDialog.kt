package com.cydelor.home.main.view

import android.app.Activity
import android.app.AlertDialog
import com.mivii.mvlite.editor.R

/**
 * Asks before the home page is left by back: Leave calls onLeave, Stay or cancelling calls
 * onCancel, and onDismiss follows either. Nothing shows once the host reports isGone.
 */
class BackPressDialog(private val activity: Activity) {

    interface Listener {
        fun onLeave()
        fun onCancel()
        fun isGone(): Boolean
        fun onDismiss()
    }

    private var listener: Listener? = null
    private var dialog: AlertDialog? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun show() {
        if (listener?.isGone() == true || activity.isFinishing) return
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.home_back_title)
            .setPositiveButton(R.string.home_back_leave) { _, _ -> listener?.onLeave() }
            .setNegativeButton(R.string.home_back_stay) { _, _ -> listener?.onCancel() }
            .setOnCancelListener { listener?.onCancel() }
            .setOnDismissListener { listener?.onDismiss() }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
