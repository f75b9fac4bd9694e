/*
 * Handles a failed product-details query by logging a debug line tagged with the dialog's
 * originalPriceText, then launching showConfirmDialog in the dialog's coroutineScope.
 */
package com.lanbetec.facefusion

import android.util.Log
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function0

class PreviewSubProDialogQueryProductInfo2(private val w:ProductPriceDialog):Function0<Unit>{
    override fun invoke() {
       queryFailed()
    }
    fun queryFailed() {
        Log.d(w.originalPriceText, "updateProductPrice:query  Failed")
        w.coroutineScope.launch {
            w.showConfirmDialog()
        }
    }

}
