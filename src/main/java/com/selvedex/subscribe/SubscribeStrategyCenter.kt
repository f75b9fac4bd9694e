/*
 * Lazily holds one shared subscription strategy, set by StrategyInfoCallback, which also forwards
 * the strategy's SKUs to BillingManager.
 */
package com.selvedex.subscribe

import com.android.library.common.billinglib.SkuInfo
import com.selvedex.subscribe.data.StrategyInfo

import app.billing.BillingManager

import kotlin.LazyThreadSafetyMode

class SubscribeStrategyCenter private constructor() {
    // 单例
    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SubscribeStrategyCenter() }

        fun getInstance() = instanceLazy.value
    }


    var strategyInfo: StrategyInfo? = null
        private set

    class ErrorMessageCallback : (String) -> Unit {
        override fun invoke(errorMessage: String) {
        }
    }

    class StrategyInfoCallback : (StrategyInfo?) -> Unit {
        /**
         * Must be assigned before invoke, or reading it throws.
         */
        lateinit var center: SubscribeStrategyCenter
        override fun invoke(info: StrategyInfo?) {
            // A null info also clears the stored strategy; a null skuList leaves the extra SKUs
            // untouched.
            center.strategyInfo = info
            // add extra sku
            info?.let { info ->
                info.skuList?.let {
                    val skus = arrayListOf<SkuInfo>()
                    for (sku in it) {
                        // Entries lacking an id or a type are dropped, so three entries with one
                        // missing a type give two SkuInfo.
                        if (!sku.skuId.isNullOrEmpty() && !sku.subscribeType.isNullOrEmpty()) {
                            skus.add(SkuInfo(sku.subscribeType, sku.skuId))
                        }
                    }
                    BillingManager.getInstance().setExtraSkus(skus)
                }
            }

        }

    }
}
