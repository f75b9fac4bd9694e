package com.cydelor.base.view

import android.content.Context
import com.mivii.mvlite.editor.R

/**
 * Shown once after the user came back from a Hot or Featured template: where the collected
 * templates are found. With [setShowLocalStore] it also says that the local templates changed.
 */
class CollectGuideDialog(context: Context) : HomeConfirmDialog(context) {

    init {
        setContent(
            context.getString(R.string.homedlg_collect_title),
            context.getString(R.string.homedlg_collect_message),
            context.getString(R.string.homedlg_got_it),
            null,
            onConfirm = {},
        )
    }

    fun setShowLocalStore(show: Boolean) {
        val message = context.getString(R.string.homedlg_collect_message)
        messageView.text = if (show) message + "\n" + context.getString(R.string.homedlg_collect_local_store) else message
    }
}
