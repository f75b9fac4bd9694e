package com.cydelor.base.view

import android.app.Dialog
import android.content.Context

/** Makes the app's common dialogs. */
object DialogHelper {
    /** The spinner that the user cannot dismiss, shown while a page waits for a download. */
    fun createLoadingDialog(context: Context): Dialog = LoadingDialog(context)
}
