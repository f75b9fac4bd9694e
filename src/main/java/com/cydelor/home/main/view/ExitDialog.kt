package com.cydelor.home.main.view

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.mivii.mvlite.editor.R

/**
 * Asks whether to leave: "Exit" confirms, "Stay" or back cancels. The callback hears the choice and
 * every dismissal; show() does nothing once the host says it is destroyed.
 */
class ExitDialog(private val activity: Activity) : Dialog(activity) {

    interface Callback {
        fun onConfirm()
        fun onCancel()
        fun onDismiss()
        fun isDestroyed(): Boolean
    }

    private var callback: Callback? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.firstlaunch_dialog_exit)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.exit_dialog_confirm).setOnClickListener {
            dismiss()
            callback?.onConfirm()
        }
        findViewById<TextView>(R.id.exit_dialog_cancel).setOnClickListener {
            dismiss()
            callback?.onCancel()
        }
        setOnCancelListener { callback?.onCancel() }
        setOnDismissListener { callback?.onDismiss() }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun show() {
        if (callback?.isDestroyed() == true || activity.isFinishing) {
            return
        }
        super.show()
    }
}
