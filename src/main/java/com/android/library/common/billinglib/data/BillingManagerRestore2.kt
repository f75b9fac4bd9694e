/*
 * Handles a failed restore by showing a failure toast only when the restore was not the default
 * launch one, then calling restoreFailed if it is set.
 */
package com.android.library.common.billinglib.data

import androidx.fragment.app.FragmentActivity
import com.android.library.common.billinglib.R
import com.android.library.common.billinglib.toast.ToastWrapper

internal class BillingManagerRestore2(
    private val defaultLaunch: Boolean,
    private val activity: FragmentActivity,
    private val restoreFailed: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        if (!defaultLaunch) {
            ToastWrapper.showToast(activity, R.string.str_failed_to_restore_purchase)
        }
        restoreFailed?.invoke()
    }
}
