package com.cydelor.plutussdk.channel

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import tracking.AnalyticsEvent

/**
 * One loaded ad (or a failed load, adType NONE). The cache keeps units by price; a scene pops one
 * and shows it; the unit reports Shown, Clicked, Rewarded, Closed or ShowFailed to [statusListener].
 */
abstract class AdUnit(val adContext: AdContext, open val adParam: AdParam) {

    enum class Status { Shown, Clicked, Closed, ShowFailed, Rewarded, RewardStart, RewardEnd }

    private val loadTime = System.currentTimeMillis()
    protected var destroyed = false
    private var shown = false
    var statusListener: ((Status) -> Unit)? = null

    open val adType: AdType get() = adParam.adType
    val chlType: AdChannelType get() = adParam.chlType
    val unitId: String get() = adParam.adUnitId

    /** eCPM in dollars; the channel's own estimate once loaded. */
    open val price: Double get() = adParam.price
    open val networkName: String? get() = null

    /** Revenue of one impression: eCPM / 1000. */
    val revenue: Double get() = price / 1000.0

    open fun isAlive(): Boolean = !destroyed
    open fun isExpired(): Boolean = System.currentTimeMillis() - loadTime > LIFE_TIME
    open fun isReady(): Boolean = isAlive() && !isExpired() && !shown

    /** Shows the ad: into [container] for view ads, full screen on [activity] for the others. */
    fun show(activity: Activity, container: ViewGroup?, param: AdShowParam) {
        shown = true
        onShow(activity, container, param)
    }

    protected abstract fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam)

    /** Called by the channel's holder with the network's callbacks. */
    fun onStatus(status: Status) {
        statusListener?.invoke(status)
    }

    open fun destroy() {
        destroyed = true
        statusListener = null
    }

    /** Destroys a unit that lost to a better one; [price] is the receipt the winner paid. */
    open fun destroyWithPrice(price: Double) = destroy()

    open fun setMuted(mute: Boolean) {}

    /** Reports this unit's price (a bid that was taken) to the ad analytics. */
    open fun reportPrice() {
        adContext.logEvent(AnalyticsEvent.create("ad_bid_price", "chl", chlType.name, "unitId", unitId, "ecpm", price.toString()))
    }

    override fun toString(): String = "AdUnit(${chlType}, ${adType.value}, unit=$unitId, price=$price)"

    companion object {
        /** Loaded ads older than this are expired (one hour). */
        const val LIFE_TIME = 60 * 60 * 1000L
    }
}
