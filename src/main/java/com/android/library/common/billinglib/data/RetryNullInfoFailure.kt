/*
 * Reports failure when no purchase info was found, then dismisses the loading indicator.
 */
package com.android.library.common.billinglib.data

internal fun retryNullInfoFailure(
    verifyFailed: () -> Unit,
    dismissLoading: () -> Unit,
) {
    verifyFailed.invoke()
    dismissLoading.invoke()
}
