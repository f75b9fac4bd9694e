package com.cydelor.plutussdk.channel.unitImpl

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.common.AdType

/** A TopOn view ad (banner, MREC, native); a splash one goes over the page without a container. */
class AdUToponBA(c: AdContext, p: AdParam, private val listener: AdChlTopon.LoadListener) : AdUHolder(c, p, listener) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) =
        listener.show(activity, container ?: if (adParam.slotAdType == AdType.SP) activity.findViewById(android.R.id.content) else null)
}

/** A TopOn full-screen ad (interstitial, rewarded, splash). */
class AdUToponIS(c: AdContext, p: AdParam, private val listener: AdChlTopon.LoadListener) : AdUHolder(c, p, listener) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) = listener.show(activity, null)
}
