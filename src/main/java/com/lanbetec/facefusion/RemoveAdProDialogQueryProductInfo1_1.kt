package com.lanbetec.facefusion

import com.android.library.common.billinglib.ProductInfo
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function1

class RemoveAdProDialogQueryProductInfo1_1(private val x:DiscountPriceDialog):Function1<List<ProductInfo>?, Unit>{
    override fun invoke( productInfos: List<ProductInfo>?) {
        x.coroutineScope.launch{
            x.updateProductPrice()
        }
    }
}
