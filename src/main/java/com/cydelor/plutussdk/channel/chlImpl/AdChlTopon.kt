/*
 * Connects the AnyThink SDK to the channel interface. Each loadAd entry picks a listener class for
 * the ad type, and bidOrLoad decides whether the request loads at once or goes through the bidding
 * step first. start gives the listener its success and failure callbacks, starts the SDK load, and
 * then launches the wait on that same listener. The listeners share one base that records load,
 * failure and show outcomes in the AdHolder fields (done, isLoaded, ecpm, networkName, error). It
 * forwards later SDK events to the unit as statuses through statusCallback. The only state the
 * channel itself keeps is pendingLoads, which awaitLoad writes and bidOrLoad consumes.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.ATSDKInitListener
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdParamValue
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.BidResult
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import com.cydelor.plutussdk.channel.unitImpl.AdUToponBA
import com.cydelor.plutussdk.channel.unitImpl.AdUToponIS
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.resumeInitStatus
import com.cydelor.plutussdk.loader.AdLoader
import errors.AdErrorInfo
import kotlinx.coroutines.CancellableContinuation

/**
 * The TopOn (AnyThink) channel. Each load wraps an SDK ad in a LoadListener, which is also the
 * event the channel waits on (at most 60 s, WaitLoadResultWithTimeOut). A bidding request
 * (load type Bid) goes through bidPending and reports the taken unit's price. Its price ordering
 * serves the cache and the scene manager for every channel.
 */
class AdChlTopon(context: AdContext, appId: String, erpChannel: String, adSlotId: Int, listener: AdChannel.Listener) :
    AdChannel(context, appId, erpChannel, adSlotId, AdChannelType.Topon, listener) {

    /**
     * Resolves the init continuation from the SDK's callback. The isActive check keeps a cancelled
     * or already resumed continuation from being resumed again, which would throw.
     */
    override fun initialize(cb: CancellableContinuation<InitStatus>) {
        ATSDK.init(adContext.context, appId, "", object : ATSDKInitListener {
            override fun onSuccess() {
                if (cb.isActive) cb.resumeInitStatus(InitStatus.Success)
            }

            override fun onFail(error: String) {
                // A failed init ends as Failure; the SDK's message is not kept.
                if (cb.isActive) cb.resumeInitStatus(InitStatus.Failure)
            }
        })
    }

    /**
     * Each load entry builds a new listener for each request, so no SDK ad object is shared
     * between requests. The lambda runs only when bidOrLoad lets the request load directly.
     */
    override fun loadAdBA(param: AdParam, cb: (AdUnit) -> Unit) = bidOrLoad(param, cb) {
        val l = BannerListener(adContext.context, param.adUnitId)
        start(l, param, cb, LoadAdBASuccessCallback(this, param, l, cb), LoadAdBAErrorCallback(cb, this))
    }

    /**
     * Native requests use the same banner view and success path as banners and differ only in
     * their failure callback.
     */
    override fun loadAdNA(param: AdParam, cb: (AdUnit) -> Unit) = bidOrLoad(param, cb) {
        val l = BannerListener(adContext.context, param.adUnitId)
        start(l, param, cb, LoadAdBASuccessCallback(this, param, l, cb), LoadAdNAErrorCallback(cb, this))
    }

    /**
     * A successful interstitial load wraps the listener in an AdUToponIS unit and hands it to cb
     * through AdCallbacks.deliver.
     */
    override fun loadAdIS(param: AdParam, cb: (AdUnit) -> Unit) = bidOrLoad(param, cb) {
        val l = InterstitialListener(adContext.context, param.adUnitId)
        start(l, param, cb, { AdCallbacks.deliver(cb, AdUToponIS(adContext, param, l)) }, LoadAdISErrorCallback(cb, this))
    }

    /**
     * Rewarded loads use the same AdUToponIS unit type as interstitials, holding a RewardListener
     * instead of an InterstitialListener.
     */
    override fun loadAdRW(param: AdParam, cb: (AdUnit) -> Unit) = bidOrLoad(param, cb) {
        val l = RewardListener(adContext.context, param.adUnitId)
        start(l, param, cb, { AdCallbacks.deliver(cb, AdUToponIS(adContext, param, l)) }, LoadAdRWErrorCallback(cb, this))
    }

    /** A splash slot: a native view over the page, or an interstitial. */
    override fun loadAdSP(param: AdParam, cb: (AdUnit) -> Unit) = bidOrLoad(param, cb) {
        // A native splash shows a banner view. Every other ad type loads an interstitial; IS and
        // the remaining types differ only in their failure callback.
        if (param.adType == AdType.NA) {
            val l = BannerListener(adContext.context, param.adUnitId)
            start(l, param, cb, LoadAdBASuccessCallback(this, param, l, cb), LoadAdNASPErrorCallback(cb, this))
        } else {
            val l = InterstitialListener(adContext.context, param.adUnitId)
            val error = if (param.adType == AdType.IS) LoadAdISSPErrorCallback(cb, this) else LoadAdSPErrorCallback(cb, this)
            start(l, param, cb, { AdCallbacks.deliver(cb, AdUToponIS(adContext, param, l)) }, error)
        }
    }

    /** Loads the request now, without the bidding step (what a bid waits on). */
    fun awaitLoad(param: AdParam, cb: (AdUnit) -> Unit) {
        // The mark is keyed by AdParam equality, so it matches any param with the same constructor
        // values. bidOrLoad removes it, so it skips bidding only once.
        pendingLoads[param] = true
        load(param, cb)
    }

    private val pendingLoads = java.util.concurrent.ConcurrentHashMap<AdParam, Boolean>()

    private fun bidOrLoad(param: AdParam, cb: (AdUnit) -> Unit, load: () -> Unit) {
        // Non-bid requests load directly. For a bid request, remove both tests for the mark and
        // clears it: after awaitLoad(p), this check removes p and loads, while a later bid request
        // with an equal p bids again.
        if (param.loadType != AdLoader.Type.Bid || pendingLoads.remove(param) != null) {
            load()
            return
        }
        // The bid runs in a coroutine on adContext, so the loadAd call returns before any result
        // exists, and cb is called later from the bid's result.
        adContext.launch {
            // A real unit first reports its own price as the winning price through onWin. A
            // failure unit (adType NONE) is delivered without onWin.
            bidPending(this@AdChlTopon, param) { result ->
                if (result.unit.adType != AdType.NONE) result.onWin(result.price)
                AdCallbacks.deliver(cb, result.unit)
            }
        }
    }

    private fun start(
        listener: LoadListener, param: AdParam, cb: (AdUnit) -> Unit,
        success: (AdChannelEvent) -> Unit, failure: (Int, String) -> Unit,
    ) {
        // The SDK load starts before the wait coroutine is launched; load has already stored the
        // callbacks on the listener by then.
        listener.load(param, success, failure)
        adContext.launch { waitLoadResultWithTimeOut(listener, param, cb, this@AdChlTopon) }
    }

    /** One AnyThink ad and its callbacks; done once the SDK answered the load. */
    abstract class LoadListener(context: Context, adUnitId: String) : AdHolder(context, adUnitId, 0.0) {
        /**
         * Set by load and kept until the SDK answers. Before load they are null, so an earlier SDK
         * callback is dropped by the safe calls.
         */
        private var success: ((AdChannelEvent) -> Unit)? = null
        private var failure: ((Int, String) -> Unit)? = null

        fun load(param: AdParam, success: (AdChannelEvent) -> Unit, failure: (Int, String) -> Unit) {
            // ecpm starts as the requested price; shown replaces it with the SDK's figure.
            ecpm = param.price
            this.success = success
            this.failure = failure
            onLoad(param)
        }

        protected abstract fun onLoad(param: AdParam)

        /** Shows the ad: a view into [container], a full-screen ad on [activity]. */
        abstract fun show(activity: Activity, container: ViewGroup?)

        protected fun loaded() {
            // done is set on both outcomes but isLoaded only here, so a finished failed load reads
            // done true and isLoaded false.
            isLoaded = true
            done = true
            success?.invoke(this)
        }

        protected fun failed(error: AdError) {
            done = true
            // AnyThink gives the code as a string, and a non-numeric code becomes -1: "4001" gives
            // 4001, and "x" gives -1.
            failure?.invoke(error.code.toIntOrNull() ?: -1, error.desc)
        }

        protected fun shown(info: ATAdInfo) {
            // From the impression on, ecpm and networkName hold what the SDK reports for the shown
            // ad rather than the requested price.
            ecpm = info.ecpm
            networkName = info.networkName
            statusCallback?.invoke(AdUnit.Status.Shown)
        }

        protected fun showFailed(error: AdError) {
            // The show error is kept in error under code 1001 with the SDK's code and text, before
            // ShowFailed is reported.
            this.error = AdErrorInfo(1001, "code:${error.code}, msg:${error.desc}")
            statusCallback?.invoke(AdUnit.Status.ShowFailed)
        }
    }

    class BannerListener(context: Context, adUnitId: String) : LoadListener(context, adUnitId), ATBannerListener {
        private val view = ATBannerView(context)

        override fun onLoad(param: AdParam) {
            // The MREC size (300x250) is used when the ViewSize extra is BannerSizeValue, else
            // 320x50. Both are in dp turned into pixels: at density 3.0 the MREC view is 900x750
            // px, and toInt drops any fraction.
            val mrec = param["ViewSize"] is AdParamValue.BannerSizeValue
            val density = context.resources.displayMetrics.density
            view.layoutParams = ViewGroup.LayoutParams(((if (mrec) 300 else 320) * density).toInt(), ((if (mrec) 250 else 50) * density).toInt())
            view.setPlacementId(adUnitId)
            view.setBannerAdListener(this)
            view.loadAd()
        }

        override fun show(activity: Activity, container: ViewGroup?) {
            // A banner needs a container; without one the show fails at once.
            if (container == null) {
                statusCallback?.invoke(AdUnit.Status.ShowFailed)
                return
            }
            (view.parent as ViewGroup?)?.removeView(view)
            // The view first leaves any previous parent, since a view can have only one. The
            // container is emptied so the banner is its only child.
            container.removeAllViews()
            container.addView(view)
        }

        override fun onBannerLoaded() = loaded()
        override fun onBannerFailed(error: AdError) = failed(error)
        override fun onBannerShow(info: ATAdInfo) = shown(info)
        override fun onBannerClicked(info: ATAdInfo) { statusCallback?.invoke(AdUnit.Status.Clicked) }

        /**
         * Takes the view off screen before destroying it, and drops the status callback so no
         * later status reaches the unit.
         */
        override fun destroy() {
            (view.parent as ViewGroup?)?.removeView(view)
            view.destroy()
            statusCallback = null
        }
    }

    class InterstitialListener(context: Context, adUnitId: String) : LoadListener(context, adUnitId), ATInterstitialListener {
        private val ad = ATInterstitial(context, adUnitId)

        override fun onLoad(param: AdParam) {
            ad.setAdListener(this)
            ad.load()
        }

        /**
         * The container is ignored; the interstitial shows full screen on the activity.
         */
        override fun show(activity: Activity, container: ViewGroup?) = ad.show(activity)

        override fun onInterstitialAdLoaded() = loaded()
        override fun onInterstitialAdLoadFail(error: AdError) = failed(error)
        override fun onInterstitialAdShow(info: ATAdInfo) = shown(info)
        override fun onInterstitialAdClicked(info: ATAdInfo) { statusCallback?.invoke(AdUnit.Status.Clicked) }
        override fun onInterstitialAdClose(info: ATAdInfo) { statusCallback?.invoke(AdUnit.Status.Closed) }
        /**
         * A video error during playback counts as a show failure.
         */
        override fun onInterstitialAdVideoError(error: AdError) = showFailed(error)

        /**
         * Detaching the SDK listener stops late load or show callbacks from reaching this holder;
         * the SDK ad object itself is only released from the listener.
         */
        override fun destroy() {
            ad.setAdListener(null)
            statusCallback = null
        }
    }

    class RewardListener(context: Context, adUnitId: String) : LoadListener(context, adUnitId), ATRewardVideoListener {
        private val ad = ATRewardVideoAd(context, adUnitId)

        override fun onLoad(param: AdParam) {
            ad.setAdListener(this)
            ad.load()
        }

        override fun show(activity: Activity, container: ViewGroup?) = ad.show(activity)

        override fun onRewardedVideoAdLoaded() = loaded()
        override fun onRewardedVideoAdFailed(error: AdError) = failed(error)
        /**
         * Play start is the impression: it records the SDK's ecpm and network and reports Shown.
         */
        override fun onRewardedVideoAdPlayStart(info: ATAdInfo) = shown(info)
        override fun onRewardedVideoAdPlayClicked(info: ATAdInfo) { statusCallback?.invoke(AdUnit.Status.Clicked) }
        /**
         * Rewarded is reported on its own callback, separate from Closed.
         */
        override fun onReward(info: ATAdInfo) { statusCallback?.invoke(AdUnit.Status.Rewarded) }
        override fun onRewardedVideoAdClosed(info: ATAdInfo) { statusCallback?.invoke(AdUnit.Status.Closed) }
        override fun onRewardedVideoAdPlayFailed(error: AdError, info: ATAdInfo) = showFailed(error)

        override fun destroy() {
            ad.setAdListener(null)
            statusCallback = null
        }
    }

    /**
     * sortedByDescending is stable, so units with equal price keep their input order. Both sorts
     * give the same order and differ only in returning a mutable list.
     */
    companion object {
        /** Highest price first. */
        fun sortAdPriceList(units: List<AdUnit>): List<AdUnit> = units.sortedByDescending { it.price }

        fun sortAds(units: List<AdUnit>): MutableList<AdUnit> = units.sortedByDescending { it.price }.toMutableList()

        fun adChannelOf(topon: AdChlTopon): AdContext = topon.adContext

        /** What a load that the network never answered ends with. */
        fun timeoutFailure(topon: AdChlTopon): AdUnit = AdFailureUnit(topon.adContext, -4, "load timed out")

        /** A bid's unit is ready: its result, whose win or loss reports the unit's price. */
        fun onUnitReady(topon: AdChlTopon, param: AdParam, unit: AdUnit, callback: (BidResult) -> Unit) {
            // The result's price is read from the unit once, here; a later change of the unit's
            // price does not change BidResult.price.
            callback(BidResult(unit, unit.price, BidResultPriceCallback1(unit), BidResultPriceCallback2(unit)))
        }
    }
}
