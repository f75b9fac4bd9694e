package com.android.library.common.billinglib.toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** The billing library's short toasts (restore results). */
object ToastWrapper {
    fun showToast(context: Context, @StringRes resId: Int) {
        Toast.makeText(context.applicationContext, resId, Toast.LENGTH_SHORT).show()
    }
}
