/*
 * When invoked, reports that no product info is available by passing null to the callback.
 */
package com.android.library.common.billinglib.data

import com.android.library.common.billinglib.ProductInfo

internal class BillingManagerQueryProduct2(
    private val callback: (List<ProductInfo>?) -> Unit
) : () -> Unit {
    override fun invoke() {
        callback.invoke(null)
    }
}
