/*
 * Loads product info for an activity and first registers its callback in
 * productDetailsQueryFinishBlockMap under the activity's key. If productInfoMap already holds
 * products, the callback is answered from that cache at once. Otherwise syncProductInfo is started
 * and the callback stays registered for that result.
 */
package com.android.library.common.billinglib.data

import androidx.fragment.app.FragmentActivity
import com.android.library.common.billinglib.IapInfo
import com.android.library.common.billinglib.ProductInfo

internal class BillingManagerQueryProduct(
    private val activity: FragmentActivity, private val callback: (skuDetailsList: List<ProductInfo>) -> Unit
) : () -> Unit {
    override fun invoke() {
        IapInfo.logger.debug("开始查询商品信息")
        val key = BillingManager.key(activity)
        BillingManager.productDetailsQueryFinishBlockMap[key] = callback

        if (BillingManager.productInfoMap.isNotEmpty()) {
            IapInfo.logger.debug("结束查询商品信息,商品数量:${BillingManager.productInfoMap.values?.size ?: 0}:读取已缓存商品信息")
            callback.invoke(BillingManager.productInfoMap.values.toList())
            return
        }

        BillingManager.mBillingClient.syncProductInfo()
    }
}
