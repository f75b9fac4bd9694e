package com.cydelor.base.view.aiface

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cydelor.base.view.CenteredDialog
import com.cydelor.common.utils.DensityUtils
import res.R

/** Dialogs about the AI face job that runs in the background. */
object AiFaceDialogHelper {

    /**
     * Tells the user that a job is still running (or done) for the template they opened again;
     * its button closes it.
     */
    fun createFailDialog(activity: Activity, state: AiFaceState.State): Dialog {
        val content = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_gallery_fusion_progress, null, false)
        content.findViewById<TextView>(R.id.tv_message).setText(
            if (state == AiFaceState.State.FINISHED) R.string.task_result_unavailable
            else R.string.face_task_running_tip
        )
        val dialog = CenteredDialog(activity, DensityUtils.dpToPx(activity, 280f), 0)
        dialog.setContentView(content)
        content.findViewById<View>(R.id.btn_confirm).setOnClickListener { dialog.dismiss() }
        return dialog
    }
}
