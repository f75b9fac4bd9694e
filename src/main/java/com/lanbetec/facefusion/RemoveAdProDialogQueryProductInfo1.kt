/*
 * When invoked, starts a subscription product-details query under KEY_SUBSCRIBE for a
 * DiscountPriceDialog. Results go to RemoveAdProDialogQueryProductInfo1_1, which refreshes the
 * dialog's price.
 */
package com.lanbetec.facefusion

import app.billing.BillingManager
import com.cydelor.base.billing.BillingBlockKey
import kotlin.jvm.functions.Function0

class RemoveAdProDialogQueryProductInfo1(private val  x:DiscountPriceDialog):Function0<Unit> {
    override fun invoke() {
        queryPurchase()
    }

     fun queryPurchase() {
        BillingManager.getInstance().querySubsProductDetails(
            BillingBlockKey.KEY_SUBSCRIBE,
            RemoveAdProDialogQueryProductInfo1_1(x)
        )
    }


}
