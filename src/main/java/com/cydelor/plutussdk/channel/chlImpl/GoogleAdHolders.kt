/*
 * Wraps Google Mobile Ads load and show calls in holder objects. initGoogleAds ends a channel's
 * init when the SDK reports it has started. View ads own one AdView from construction and load
 * into it. Full-screen ads get their SDK object only on a successful load, so their show checks
 * for it first. Every holder sets done on both outcomes and isLoaded only on success, and it
 * replaces ecpm with the value from the SDK's paid event.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.concurrence.resumeInitStatus
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.StandInFullScreenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import errors.AdErrorInfo
import kotlinx.coroutines.CancellableContinuation

/*
 * The Google Mobile Ads loaders that the Admob and Ad Manager channels share. Each is the holder
 * of one SDK ad: it loads it, hands itself to the success callback, keeps the price the SDK
 * reports on impression and turns the SDK's callbacks into AdUnit statuses.
 */

/** Starts the SDK once; its end is the channel's init. */
internal fun initGoogleAds(context: Context, cb: CancellableContinuation<AdChannel.InitStatus>) {
    // The completion listener resolves init, and here it only ever resolves as Success. isActive
    // keeps a cancelled continuation from being resumed.
    MobileAds.initialize(context) {
        if (cb.isActive) cb.resumeInitStatus(AdChannel.InitStatus.Success)
    }
}

/** A view ad (banner, MREC, native): shown by putting its view into a container. */
open class GoogleViewAd(context: Context, adUnitId: String, val key: String?, private val size: AdSize) :
    AdHolder(context, adUnitId, 0.0) {
    /**
     * One AdView per holder, created with it. load configures and loads this view; show moves it
     * into a container.
     */
    val view = AdView(context)

    /** The unit's status listener, under the name the native listeners use. */
    var statusListener: ((AdUnit.Status) -> Unit)?
        get() = statusCallback
        set(value) { statusCallback = value }

    fun load(param: AdParam, success: (AdChannel.AdChannelEvent) -> Unit, failure: (Int, String) -> Unit) {
        // The requested price stands as ecpm until a paid event replaces it.
        ecpm = param.price
        view.adUnitId = adUnitId
        view.adSize = size
        // The paid event gives one impression's value in micros, and dividing by 1000 gives eCPM
        // in dollars: 2500 micros ($0.0025 per impression) gives an ecpm of 2.5.
        view.onPaidEventListener = OnPaidEventListener { ecpm = it.valueMicros / 1000.0 }
        // The listener is set before loadAd so the load's result is seen; subclasses replace it by
        // overriding adListener.
        view.adListener = adListener(success, failure)
        view.loadAd(AdRequest.Builder().build())
    }

    protected fun loaded(success: (AdChannel.AdChannelEvent) -> Unit) {
        isLoaded = true
        done = true
        success(this)
    }

    protected open fun adListener(success: (AdChannel.AdChannelEvent) -> Unit, failure: (Int, String) -> Unit): AdListener =
        object : AdListener() {
            override fun onAdLoaded() = loaded(success)
            // A failed load still sets done, leaving isLoaded false, and then passes on the SDK's
            // code and message.
            override fun onAdFailedToLoad(error: LoadAdError) {
                done = true
                failure(error.code, error.message)
            }
            // Shown comes from the impression, not from the load.
            override fun onAdImpression() { statusCallback?.invoke(AdUnit.Status.Shown) }
            override fun onAdClicked() { statusCallback?.invoke(AdUnit.Status.Clicked) }
        }

    fun show(container: ViewGroup) {
        (view.parent as ViewGroup?)?.removeView(view)
        // The view leaves any old parent first, since a view can have only one, and becomes the
        // container's only child.
        container.removeAllViews()
        container.addView(view)
    }

    /** Drops the view after a failed load. */
    fun release() = destroy()

    /**
     * Removes the view from its parent before destroying it and drops the status callback.
     */
    override fun destroy() {
        (view.parent as ViewGroup?)?.removeView(view)
        view.destroy()
        statusCallback = null
    }
}

/** A full-screen ad (interstitial, rewarded, rewarded interstitial). */
abstract class GoogleFullScreenAd(context: Context, adUnitId: String, val key: String?) : AdHolder(context, adUnitId, 0.0) {
    /**
     * Null until a load succeeds and again after destroy; show checks it before use.
     */
    protected var ad: StandInFullScreenAd? = null

    abstract fun load(param: AdParam, success: (AdChannel.AdChannelEvent) -> Unit, failure: (Int, String) -> Unit)

    /** Shows the loaded ad on [activity]; ShowFailed when none is loaded. */
    fun show(activity: Activity) {
        if (ad == null) {
            // Without a loaded ad the show fails with code 1001, and ShowFailed through the
            // callback is the only report.
            error = AdErrorInfo(1001, "no ad loaded")
            statusCallback?.invoke(AdUnit.Status.ShowFailed)
            return
        }
        onShow(activity)
    }

    protected abstract fun onShow(activity: Activity)

    /**
     * The content callback is attached before success is called, so a show started right after
     * success reports its events to statusCallback.
     */
    protected fun loaded(ad: StandInFullScreenAd, param: AdParam, success: (AdChannel.AdChannelEvent) -> Unit) {
        this.ad = ad
        ecpm = param.price
        // Same conversion as view ads: paid micros / 1000 gives the eCPM in dollars.
        ad.onPaidEventListener = OnPaidEventListener { ecpm = it.valueMicros / 1000.0 }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdImpression() { statusCallback?.invoke(AdUnit.Status.Shown) }
            override fun onAdClicked() { statusCallback?.invoke(AdUnit.Status.Clicked) }
            override fun onAdDismissedFullScreenContent() { statusCallback?.invoke(AdUnit.Status.Closed) }
            override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) {
                // The show error is kept in error under code 1001 with the SDK's code and message,
                // before ShowFailed is reported.
                this@GoogleFullScreenAd.error = AdErrorInfo(1001, "code:${error.code}, msg:${error.message}")
                statusCallback?.invoke(AdUnit.Status.ShowFailed)
            }
        }
        isLoaded = true
        done = true
        success(this)
    }

    protected fun failed(error: LoadAdError, failure: (Int, String) -> Unit) {
        done = true
        failure(error.code, error.message)
    }

    override fun destroy() {
        // The content callback is cleared before the ad is dropped, so the SDK's later events no
        // longer reach this holder.
        ad?.fullScreenContentCallback = null
        ad = null
        statusCallback = null
    }
}

open class GoogleInterstitialAd(context: Context, adUnitId: String, key: String?) : GoogleFullScreenAd(context, adUnitId, key) {
    override fun load(param: AdParam, success: (AdChannel.AdChannelEvent) -> Unit, failure: (Int, String) -> Unit) {
        InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) = loaded(ad, param, success)
            override fun onAdFailedToLoad(error: LoadAdError) = failed(error, failure)
        })
    }

    /**
     * The cast matches the InterstitialAd stored by load, and ad is non-null here because show
     * checked it.
     */
    override fun onShow(activity: Activity) = (ad as InterstitialAd).show(activity)
}

open class GoogleRewardedAd(context: Context, adUnitId: String, key: String?) : GoogleFullScreenAd(context, adUnitId, key) {
    override fun load(param: AdParam, success: (AdChannel.AdChannelEvent) -> Unit, failure: (Int, String) -> Unit) {
        RewardedAd.load(context, adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) = loaded(ad, param, success)
            override fun onAdFailedToLoad(error: LoadAdError) = failed(error, failure)
        })
    }

    /**
     * The reward listener given to show is the only source of Rewarded; the content callback
     * reports the other statuses.
     */
    override fun onShow(activity: Activity) =
        (ad as RewardedAd).show(activity) { statusCallback?.invoke(AdUnit.Status.Rewarded) }
}

open class GoogleRewardedInterstitialAd(context: Context, adUnitId: String, key: String?) : GoogleFullScreenAd(context, adUnitId, key) {
    override fun load(param: AdParam, success: (AdChannel.AdChannelEvent) -> Unit, failure: (Int, String) -> Unit) {
        RewardedInterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedInterstitialAd) = loaded(ad, param, success)
            override fun onAdFailedToLoad(error: LoadAdError) = failed(error, failure)
        })
    }

    /**
     * As with rewarded ads, Rewarded comes only from the listener passed to show.
     */
    override fun onShow(activity: Activity) =
        (ad as RewardedInterstitialAd).show(activity) { statusCallback?.invoke(AdUnit.Status.Rewarded) }
}
