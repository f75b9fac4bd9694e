/*
 * Ignores the success flag and always returns null, giving no result.
 */
package com.android.library.common.billinglib.data

private object BillingManagerRequestServerRestore2_1 : (Boolean) -> Nothing? {
    override fun invoke(success: Boolean): Nothing? {
        return null
    }
}
