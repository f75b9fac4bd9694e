package com.lanbetec.facefusion

import com.android.library.common.billinglib.ProductInfo
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function1

class PreviewSubProDialogQueryProductInfo1_1(private val w:ProductPriceDialog):Function1<List<ProductInfo>?, Unit>{
    override fun invoke( productInfos: List<ProductInfo>?) {
        w.coroutineScope.launch{
            w.updateProductPrice()
        }
    }
}
