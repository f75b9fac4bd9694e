package com.cydelor.base.view

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.mivii.mvlite.editor.R

/**
 * The home page's small dialogs (rate, update, collect guide): a title, a message, a main button
 * and an optional second one. Each button closes the dialog after its action; back closes it like
 * the second button.
 */
open class HomeConfirmDialog(context: Context) : Dialog(context, R.style.Trans_dialog) {

    private val titleView: TextView
    protected val messageView: TextView
    private val confirmButton: TextView
    private val cancelButton: TextView
    private var onCancel: (() -> Unit)? = null

    init {
        setContentView(R.layout.homedlg_dialog_confirm)
        titleView = findViewById(R.id.tv_title)
        messageView = findViewById(R.id.tv_message)
        confirmButton = findViewById(R.id.btn_confirm)
        cancelButton = findViewById(R.id.btn_cancel)
        setCanceledOnTouchOutside(false)
        setOnCancelListener { onCancel?.invoke() }
    }

    /** A null [cancel] text hides the second button. */
    fun setContent(
        title: CharSequence, message: CharSequence?, confirm: CharSequence, cancel: CharSequence?,
        onConfirm: () -> Unit, onCancel: (() -> Unit)? = null,
    ): HomeConfirmDialog {
        titleView.text = title
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        confirmButton.text = confirm
        confirmButton.setOnClickListener {
            onConfirm()
            dismiss()
        }
        this.onCancel = onCancel
        cancelButton.visibility = if (cancel == null) View.GONE else View.VISIBLE
        cancelButton.text = cancel
        cancelButton.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
        return this
    }

    companion object {
        /** Opens the app's page in the store app, else on the store's web site. */
        fun openStorePage(context: Context): Boolean {
            val pkg = context.packageName
            for (link in listOf("market://details?id=$pkg", "https://play.google.com/store/apps/details?id=$pkg")) {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    return true
                } catch (e: ActivityNotFoundException) {
                    // The next link is tried.
                }
            }
            return false
        }
    }
}
