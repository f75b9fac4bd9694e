package com.cydelor.home.main.view

import android.app.Activity
import com.cydelor.base.AppSpConfig
import com.cydelor.base.view.HomeConfirmDialog
import com.mivii.mvlite.editor.R

/**
 * The update dialog: the new version's text, "Update" opens the app's store page. "Not now" sets
 * the remind count, so the version check skips that many checks before offering it again. [next]
 * runs once the dialog is gone.
 */
object UpdateDialogHelper {
    /** Checks skipped after "Not now" (2 skips two checks; the third shows the dialog). */
    private const val REMIND_SKIP = 2

    fun show(activity: Activity, text: String, next: Runnable) {
        if (activity.isFinishing || activity.isDestroyed) {
            next.run()
            return
        }
        val dialog = HomeConfirmDialog(activity).setContent(
            activity.getString(R.string.homedlg_update_title),
            text,
            activity.getString(R.string.homedlg_update_now),
            activity.getString(R.string.homedlg_update_later),
            onConfirm = { HomeConfirmDialog.openStorePage(activity) },
            onCancel = { AppSpConfig.setUpdateRemindCount(REMIND_SKIP) },
        )
        dialog.setOnDismissListener { next.run() }
        dialog.show()
    }
}
