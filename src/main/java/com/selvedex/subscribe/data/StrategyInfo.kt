package com.selvedex.subscribe.data

import java.io.Serializable

/** The subscribe strategy: products to sell beyond the app's base list. */
data class StrategyInfo(
    val skuList: List<Sku>? = null,
) : Serializable
