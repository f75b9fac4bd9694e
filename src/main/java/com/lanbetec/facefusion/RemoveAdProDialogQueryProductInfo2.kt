/*
 * Handles a failed product-details query by logging a debug line tagged with the dialog's
 * originalPriceText, then launching showConfirmDialog in the dialog's coroutineScope.
 */
package com.lanbetec.facefusion

import android.util.Log
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function0

class RemoveAdProDialogQueryProductInfo2(private val x:DiscountPriceDialog):Function0<Unit>{
    override fun invoke() {
       queryFailed()
    }
    fun queryFailed() {
        Log.d(x.originalPriceText, "updateProductPrice:query  Failed")
        x.coroutineScope.launch {
            x.showConfirmDialog()
        }
    }

}
