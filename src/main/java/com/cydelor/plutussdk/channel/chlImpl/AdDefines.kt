package com.cydelor.plutussdk.channel.chlImpl

import android.content.Context
import com.cydelor.plutussdk.common.AdChannelType
import com.google.android.gms.ads.AdRequest

/** The channel types the channel classes register under. */
object AdDefines {
    val AD_CHL_AD_MANAGER = AdChannelType.AdManager
}

/** What the Ad Manager loaders are built on: the app's context. */
typealias BridgeContext = Context

/** Builds the Ad Manager request of one ad type. */
typealias RequestBuilder = AdRequest.Builder
