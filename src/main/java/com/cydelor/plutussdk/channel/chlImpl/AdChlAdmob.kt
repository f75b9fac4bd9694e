package com.cydelor.plutussdk.channel.chlImpl

import android.content.Context
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CancellableContinuation
import com.cydelor.plutussdk.channel.chlImpl.loadAdBA as loadBanner
import com.cydelor.plutussdk.channel.chlImpl.loadAdIS as loadInterstitial
import com.cydelor.plutussdk.channel.chlImpl.loadAdMREC as loadMrec

/**
 * The Admob channel (Google Mobile Ads). Banner, interstitial and MREC loads are its extension
 * functions (LoadAdBA, LoadAdIS, LoadAdMREC); native, rewarded, rewarded-interstitial and splash
 * loads run their load tasks.
 */
class AdChlAdmob(context: AdContext, appId: String, erpChannel: String, adSlotId: Int, listener: AdChannel.Listener) :
    AdChannel(context, appId, erpChannel, adSlotId, AdChannelType.Admob, listener) {

    override fun initialize(cb: CancellableContinuation<InitStatus>) = initGoogleAds(adContext.context, cb)

    override fun loadAdBA(param: AdParam, cb: (AdUnit) -> Unit) = loadBanner(param) { it?.let(cb) }
    override fun loadAdIS(param: AdParam, cb: (AdUnit) -> Unit) = loadInterstitial(param) { it?.let(cb) }
    override fun loadAdMREC(param: AdParam, cb: (AdUnit) -> Unit) = loadMrec(param) { it?.let(cb) }
    override fun loadAdNA(param: AdParam, cb: (AdUnit) -> Unit) = NativeLoadTask(param, this, cb).run()

    override fun loadAdRW(param: AdParam, cb: (AdUnit) -> Unit) {
        if (param.adType == AdType.RWIS) RewardedInterstitialLoadTask(param, this, cb).run()
        else RewardedLoadTask(param, this, cb).run()
    }

    /** A splash slot: a native ad over the page, an interstitial, or the splash interstitial. */
    override fun loadAdSP(param: AdParam, cb: (AdUnit) -> Unit) {
        val key = resolveExtra(this, param.extras)
        when (param.adType) {
            AdType.NA -> NativeLoader(adContext.context, param.adUnitId, key).let {
                it.load(param, SplashLoadedCallback(this, param, it, cb), SplashLoadErrorCallback(cb, this))
            }
            AdType.IS -> InterstitialLoader(adContext.context, param.adUnitId, key).let {
                it.load(param, NativeSplashLoadedCallback(this, param, it, cb), InterstitialSplashLoadErrorCallback(cb, this))
            }
            else -> InterstitialSplashLoader(adContext.context, param.adUnitId, key).let {
                it.load(param, InterstitialSplashLoadedCallback(this, param, it, cb), InterstitialSplashLoadErrorCallback(cb, this))
            }
        }
    }

    fun sdk(): AdContext = adContext

    /** The unit a load with no unit id or no app id reports. */
    fun missingParamError(): AdUnit = AdFailureUnit(adContext, -3, "missing ad unit id or app id")

    /** The placement id the SDK is given: the app's placement, or none. */
    fun placementId(placement: String?): String = placement ?: ""

    class BannerLoader(context: Context, adUnitId: String, key: String?) : GoogleViewAd(context, adUnitId, key, AdSize.BANNER)
    class NativeLoader(context: Context, adUnitId: String, key: String?) : GoogleViewAd(context, adUnitId, key, AdSize.MEDIUM_RECTANGLE) {
        /** Load end comes here; errors, impressions and opens go through NativeAdListener. */
        override fun adListener(success: (AdChannelEvent) -> Unit, failure: (Int, String) -> Unit): AdListener {
            val events = NativeAdListener(failure, this)
            return object : AdListener() {
                override fun onAdLoaded() = loaded(success)
                override fun onAdFailedToLoad(error: LoadAdError) = events.onAdFailedToLoad(error)
                override fun onAdImpression() = events.onAdImpression()
                override fun onAdOpened() = events.onAdOpened()
                override fun onAdClosed() = events.onAdClosed()
            }
        }
    }
    class InterstitialLoader(context: Context, adUnitId: String, key: String?) : GoogleInterstitialAd(context, adUnitId, key)
    class InterstitialSplashLoader(context: Context, adUnitId: String, key: String?) : GoogleInterstitialAd(context, adUnitId, key)
    class RewardedLoader(context: Context, adUnitId: String, key: String?) : GoogleRewardedAd(context, adUnitId, key)
    class RewardedInterstitialLoader(context: Context, adUnitId: String, key: String?) : GoogleRewardedInterstitialAd(context, adUnitId, key)

    companion object {
        fun channelOf(admob: AdChlAdmob): AdContext = admob.adContext

        /** The id a load needs besides the ad unit: the channel's app id. */
        fun fallbackUnitId(admob: AdChlAdmob): String = admob.appId

        fun invalidParamUnit(admob: AdChlAdmob): AdUnit = admob.missingParamError()

        /** The placement key a request carries in its extras ("Placement"), or the empty key. */
        fun resolveExtra(admob: AdChlAdmob, extras: Map<String, Any>): String = admob.placementId(extras["Placement"] as String?)
    }
}
