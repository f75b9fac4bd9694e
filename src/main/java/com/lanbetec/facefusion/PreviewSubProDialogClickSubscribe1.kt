/*
 * Handles a subscription purchase result for a ProductPriceDialog, and invoke forwards to
 * handlePurchaseResult. A non-null Purchase counts as success: it marks the user paid, logs
 * events, passes a Bundle to BillingManager and closes the dialogs. A null one logs a failure.
 */
package com.lanbetec.facefusion

import android.os.Bundle
import app.billing.BillingManager
import app.tracking2.EventTracker
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import ads.AdManager
import com.cydelor.base.WatermarkManager
import com.cydelor.base.manager.PaidUserManager
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.Logger
import kotlin.jvm.functions.Function2

class PreviewSubProDialogClickSubscribe1(private val w:ProductPriceDialog) :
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
            // Open ads are turned off only when isPriceLoaded is true, and the watermark is
            // removed only when isConfirmed is true.
            if (w.isPriceLoaded) {
                AdManager.setOpenAdEnabled(false)
            }

            if (w.isConfirmed) {
                WatermarkManager.getInstance().setRemoveWatermark(
                    AppContext.get(), true
                )
            }

            val eventKey = "purchase_all_click_success"
            EventTracker.logEvent("gx_in_purchase")
            EventTracker.logEventWithParams(eventKey, mapOf("page" to source, "product" to w.getPriceText()))
            val b = Bundle()
            b.putString("from", source)
            b.putString("type", w.getPriceText())
            b.putString("source", source)
            b.putString("product_id", w.getPriceText())
            BillingManager.getInstance().setEventExtraParam(b)
            if (w.getPriceText() == "weekly_30percent_off_no_trial") {
                EventTracker.logEvent("purchase_limited_success")
            }

            // The helper closes only when it is non-null and showing, and the dialog itself always
            // closes.
            w.dialogHelper?.takeIf { it.isShowing }?.dismiss()
            w.dismiss()
        } else {
            Logger.info("clickSubscribe", "fail")
            // A failure on the limited weekly value opens nothing further, and any other value
            // offers the discount dialog.
            if (w.getPriceText() != "weekly_30percent_off_no_trial") {
                w.showDiscountDialog()
            }
        }
    }
}
