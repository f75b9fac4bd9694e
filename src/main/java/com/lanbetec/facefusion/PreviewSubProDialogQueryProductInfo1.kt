/*
 * When invoked, starts a subscription product-details query under KEY_SUBSCRIBE for a
 * ProductPriceDialog. Results go to PreviewSubProDialogQueryProductInfo1_1, which refreshes the
 * dialog's price.
 */
package com.lanbetec.facefusion

import app.billing.BillingManager
import com.cydelor.base.billing.BillingBlockKey
import kotlin.jvm.functions.Function0

class PreviewSubProDialogQueryProductInfo1(private val  w:ProductPriceDialog):Function0<Unit> {
    override fun invoke() {
        queryPurchase()
    }

     fun queryPurchase() {
        BillingManager.getInstance().querySubsProductDetails(
            BillingBlockKey.KEY_SUBSCRIBE,
            PreviewSubProDialogQueryProductInfo1_1(w)
        )
    }


}
