/*
 * Dismisses an optional loading dialog when invoked, and does nothing if the dialog is null or
 * already hidden.
 */
package com.android.library.common.billinglib.data

import android.app.Dialog

internal class RetryFailedOrderDismissLoading(val loadingDialog: Dialog?) : () -> Unit {
    override fun invoke() {
        loadingDialog?.dismissIfShowing()
    }

    private fun Dialog.dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }
}
