/*
 * Called with the queried product details, it launches updateProductPrice in the dialog's
 * coroutineScope, which ties the update to that scope's lifetime.
 */
package com.lanbetec.facefusion

import com.android.library.common.billinglib.ProductInfo
import kotlinx.coroutines.launch

class PreviewSubProDialogQueryProductInfo1_1(private val w:ProductPriceDialog):(List<ProductInfo>?) -> Unit{
    override fun invoke( productInfos: List<ProductInfo>?) {
        w.coroutineScope.launch{
            w.updateProductPrice()
        }
    }
}
