/*
 * Completes a failed order verification by calling verifyFailed first and then dismissLoading.
 */
package com.android.library.common.billinglib.data

internal class BillingManagerRetryFailedOrder1_1_1_2(
    private val verifyFailed: () -> Unit,
    private val dismissLoading: () -> Unit
) {
    fun execute() {
        //验证失败
        verifyFailed()
        //关闭loading dialog
        dismissLoading()
    }
}
