package com.cydelor.base.view

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.mivii.mvlite.editor.R

/**
 * Shown while a template's resources download: a progress bar with its percentage, moved by
 * [setProgress] over the given time, and a cancel button (back does the same) that tells the
 * [CancelListener]; the listener decides whether the dialog goes.
 */
class TemplateLoadingDialog(context: Context) : Dialog(context, R.style.Trans_dialog) {

    interface CancelListener {
        fun onCancel()
    }

    private val progressBar: ProgressBar
    private val progressText: TextView
    private var cancelListener: CancelListener? = null
    private var animator: ObjectAnimator? = null

    init {
        setContentView(R.layout.homedlg_dialog_template_loading)
        progressBar = findViewById(R.id.pb_loading)
        progressText = findViewById(R.id.tv_progress)
        findViewById<View>(R.id.btn_cancel).setOnClickListener { cancelListener?.onCancel() }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                cancelListener?.onCancel()
                true
            } else {
                false
            }
        }
        showProgress(0)
    }

    fun setCancelListener(listener: CancelListener) {
        cancelListener = listener
    }

    /** Moves the bar from where it is to [progress] (0-100) over [durationMs]; 0 jumps at once. */
    fun setProgress(progress: Int, durationMs: Long) {
        stopAnim()
        val target = progress.coerceIn(0, 100)
        if (durationMs <= 0L) {
            showProgress(target)
            return
        }
        animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, target).apply {
            duration = durationMs
            addUpdateListener { progressText.text = "${it.animatedValue}%" }
            start()
        }
    }

    /** Stops a running progress animation where it is. */
    fun stopAnim() {
        animator?.cancel()
        animator = null
    }

    override fun dismiss() {
        stopAnim()
        super.dismiss()
    }

    private fun showProgress(progress: Int) {
        progressBar.progress = progress
        progressText.text = "$progress%"
    }
}
