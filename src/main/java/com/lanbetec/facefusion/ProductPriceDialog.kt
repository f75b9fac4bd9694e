package com.lanbetec.facefusion

import android.app.Dialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The protected constructor on this final class limits construction to the class itself.
 * The purchase callbacks of PreviewSubProDialog* read its members: price results come back on [coroutineScope].
 */
class ProductPriceDialog protected constructor() : Dialog(null) {
    val coroutineScope = MainScope()

    /** The tag the price query logs under. */
    val originalPriceText = "ProductPriceDialog"

    var isPriceLoaded = false
        private set
    var isConfirmed = false
        private set

    /** The offer dialog shown after a failed purchase or price query. */
    var dialogHelper: Dialog? = null

    /** The product this dialog sells. */
    fun getPriceText(): String = PreviewSubProDialogWeeklySku2()

    fun updateProductPrice() {
        isPriceLoaded = true
    }

    fun showConfirmDialog() {
        isConfirmed = true
        dialogHelper?.show()
    }

    fun showDiscountDialog() {
        dialogHelper?.show()
    }

    override fun dismiss() {
        coroutineScope.cancel()
        super.dismiss()
    }
}
