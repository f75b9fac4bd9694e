package com.cydelor.base.util

import android.app.Activity
import app.tracking2.EventTracker
import com.cydelor.base.AppSpConfig
import com.cydelor.base.AppStateManager
import com.cydelor.base.view.HomeConfirmDialog
import com.mivii.mvlite.editor.R

/**
 * The rate dialog. Each showing raises the stored show count, so callers can stop offering it;
 * "Rate now" marks the user as having rated and opens the app's store page. [next] runs once the
 * dialog is gone, whichever way it closed.
 */
object RateUtils {

    fun showRateDialog(activity: Activity, from: String, count: Int, next: Runnable) {
        if (activity.isFinishing || activity.isDestroyed) {
            next.run()
            return
        }
        val dialog = HomeConfirmDialog(activity).setContent(
            activity.getString(R.string.homedlg_rate_title),
            activity.getString(R.string.homedlg_rate_message),
            activity.getString(R.string.homedlg_rate_now),
            activity.getString(R.string.homedlg_rate_later),
            onConfirm = {
                EventTracker.logEventWithParam("rate_dialog_click", "from", from)
                AppStateManager.getInstance().setRated(activity, true)
                HomeConfirmDialog.openStorePage(activity)
            },
        )
        dialog.setOnDismissListener { next.run() }
        dialog.show()
        AppSpConfig.setRateShowCount(count + 1)
        EventTracker.logEventWithParam("rate_dialog_show", "from", from)
    }
}
