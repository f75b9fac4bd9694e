package com.selvedex.subscribe.data

import java.io.Serializable

/** A configured paywall (extra "subscribe_page_config"): its products, video and cover image. */
data class SubscribeData(
    val subscribeSkuList: ArrayList<Sku>? = null,
    val videoUrl: String? = null,
    val imageUrl: String? = null,
) : Serializable
