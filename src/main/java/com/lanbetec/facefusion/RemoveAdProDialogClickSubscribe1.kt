/*
 * Handles a subscription purchase result for a DiscountPriceDialog, and invoke forwards to
 * handlePurchaseResult. A non-null Purchase marks the user paid, logs events, passes a Bundle to
 * BillingManager and closes the dialogs. Unlike the ProductPriceDialog handler, it leaves ads and
 * the watermark untouched. A null one logs a failure.
 */
package com.lanbetec.facefusion

import android.os.Bundle
import app.billing.BillingManager
import app.tracking2.EventTracker
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cydelor.base.manager.PaidUserManager
import com.cydelor.common.utils.Logger
import kotlin.jvm.functions.Function2

class RemoveAdProDialogClickSubscribe1(private val x:DiscountPriceDialog) :
        Function2<BillingResult, Purchase?, Unit>{

    /**
     * Must be set before a successful result arrives, because reading an unset lateinit throws.
     */
    lateinit var source: String

    override fun invoke( result: BillingResult,  purchase: Purchase?) {
        handlePurchaseResult(result, purchase)
    }

    fun handlePurchaseResult(billingResult: BillingResult, purchase: Purchase?) {
        if (purchase != null) {
            PaidUserManager.setPaidUser(true)

            val eventKey = "purchase_all_click_success"
            EventTracker.logEvent("gx_in_purchase")
            EventTracker.logEventWithParams(eventKey, mapOf("page" to source, "product" to x.getPriceText()))

            val b = Bundle()
            b.putString("from", source)
            b.putString("type", x.getPriceText())
            b.putString("source", source)
            b.putString("product_id", x.getPriceText())
            BillingManager.getInstance().setEventExtraParam(b)

            if (x.getPriceText() == "weekly_30percent_off_no_trial") {
                EventTracker.logEvent("purchase_limited_success")
            }

            x.dialogHelper?.takeIf { it.isShowing }?.dismiss()
            x.dismiss()
        } else {
            Logger.info("clickSubscribe", "fail")
            // A failure on the limited weekly value opens nothing further, and any other value
            // offers the discount dialog.
            if (x.getPriceText() != "weekly_30percent_off_no_trial") {
                x.showDiscountDialog()
            }
        }
    }
}
