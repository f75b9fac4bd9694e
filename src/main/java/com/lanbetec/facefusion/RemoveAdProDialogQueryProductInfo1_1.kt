/*
 * Called with the queried product details, it launches updateProductPrice in the dialog's
 * coroutineScope, which ties the update to that scope's lifetime.
 */
package com.lanbetec.facefusion

import com.android.library.common.billinglib.ProductInfo
import kotlinx.coroutines.launch

class RemoveAdProDialogQueryProductInfo1_1(private val x:DiscountPriceDialog):(List<ProductInfo>?) -> Unit{
    override fun invoke( productInfos: List<ProductInfo>?) {
        x.coroutineScope.launch{
            x.updateProductPrice()
        }
    }
}
