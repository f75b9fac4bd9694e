package com.cydelor.plutussdk.channel.unitImpl

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdHolder
import com.cydelor.plutussdk.channel.chlImpl.GoogleFullScreenAd
import com.cydelor.plutussdk.channel.chlImpl.GoogleViewAd

/** A unit over a network holder: price and network come from it, its callbacks become statuses. */
abstract class AdUHolder(adContext: AdContext, param: AdParam, private val holder: AdHolder) : AdUnit(adContext, param) {
    init {
        holder.statusCallback = { onStatus(it) }
    }

    override val price: Double get() = holder.ecpm
    override val networkName: String? get() = holder.networkName

    override fun destroy() {
        super.destroy()
        holder.destroy()
    }
}

/**
 * A Google view ad: into the container; a splash one ([fullScreen]) into the page when no
 * container is given.
 */
open class GoogleViewAdUnit(adContext: AdContext, param: AdParam, private val ad: GoogleViewAd, private val fullScreen: Boolean = false) :
    AdUHolder(adContext, param, ad) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) {
        val target = container ?: if (fullScreen) activity.findViewById<ViewGroup>(android.R.id.content) else null
        if (target == null) {
            onStatus(Status.ShowFailed)
            return
        }
        ad.show(target)
    }
}

/** A Google full-screen ad, shown on the activity. */
open class GoogleFullScreenAdUnit(adContext: AdContext, param: AdParam, private val ad: GoogleFullScreenAd) :
    AdUHolder(adContext, param, ad) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) = ad.show(activity)
}
