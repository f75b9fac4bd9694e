package com.cydelor.base.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.mivii.mvlite.editor.R

/** Makes the app's common dialogs. */
object DialogHelper {
    /** The spinner that the user cannot dismiss, shown while a page waits for a download. */
    fun createLoadingDialog(context: Context): Dialog = LoadingDialog(context)

    /** Asks whether to cancel the work in progress; [onConfirm] runs on confirm. */
    fun showCancelDialog(context: Context, title: String, message: String, onConfirm: () -> Unit) {
        showQuestion(context, title, message, context.getString(R.string.dialog_confirm_cancel), onConfirm)
    }

    /** Asks whether to leave the editor, losing the edits; [onConfirm] runs on confirm. */
    fun showExitDialog(context: Context, onConfirm: () -> Unit) {
        showQuestion(
            context, context.getString(R.string.dialog_exit_title),
            context.getString(R.string.dialog_exit_message), context.getString(R.string.dialog_exit_confirm), onConfirm
        )
    }

    /** Asks whether to leave the page, losing its changes; [onConfirm] runs on confirm. */
    fun showConfirmDialog(context: Context, onConfirm: () -> Unit) = showExitDialog(context, onConfirm)

    private fun showQuestion(context: Context, title: String, message: String, confirm: String, onConfirm: () -> Unit) {
        CommonDialog(context).apply {
            setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_common, null, false))
            findViewById<TextView>(R.id.tv_dialog_title).text = title
            findViewById<TextView>(R.id.tv_dialog_message).text = message
            findViewById<TextView>(R.id.tv_dialog_confirm).apply {
                text = confirm
                setOnClickListener {
                    dismiss()
                    onConfirm()
                }
            }
            findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        }.show()
    }
}
