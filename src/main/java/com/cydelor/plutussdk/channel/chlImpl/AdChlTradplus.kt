/*
 * Adapts the TradPlus ad SDK to the AdChannel contract. Each loadAd* method takes the current
 * activity, builds one of the nested holders, and turns the holder's success or failure callback
 * into an AdUnit delivered through AdCallbacks. The holders wrap one TradPlus ad object each and
 * register a listener before asking it to load. That listener maps SDK events onto the inherited
 * ecpm, networkName, error and statusCallback fields. The price set at load comes from
 * estimatePrice, which ranks the ad against probe prices in up to four rounds with the step
 * shrinking tenfold each time; at impression it is replaced by the ecpm string the SDK reports.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.tradplus.ads.base.GlobalTradPlus
import com.tradplus.ads.base.bean.MixAdInfo
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.bean.TPBaseAd
import com.tradplus.ads.mgr.TPResult
import com.tradplus.ads.open.TradPlusSdk
import com.tradplus.ads.open.banner.BannerAdListener
import com.tradplus.ads.open.banner.TPBanner
import com.tradplus.ads.open.interstitial.InterstitialAdListener
import com.tradplus.ads.open.interstitial.TPInterstitial
import com.tradplus.ads.open.nativead.NativeAdListener
import com.tradplus.ads.open.nativead.TPNative
import com.tradplus.ads.open.reward.RewardAdListener
import com.tradplus.ads.open.reward.TPReward
import com.tradplus.ads.open.splash.SplashAdListener
import com.tradplus.ads.open.splash.TPSplash
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdParamValue
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import com.cydelor.plutussdk.channel.unitImpl.AdUTradplusBA
import com.cydelor.plutussdk.channel.unitImpl.AdUTradplusIS
import com.cydelor.plutussdk.channel.unitImpl.AdUTradplusRW
import com.cydelor.plutussdk.channel.unitImpl.NativeAdUnit
import com.cydelor.plutussdk.channel.unitImpl.NativeSplashAdUnit
import com.cydelor.plutussdk.channel.unitImpl.SplashAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.concurrence.resumeInitStatus
import errors.AdErrorInfo
import gaid.GaidHelper
import kotlinx.coroutines.CancellableContinuation
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

/**
 * One instance serves one ad slot; a new holder is created for every load request and handed to
 * the AdUnit built on success, so no ad state is kept on the channel itself between loads.
 */
class AdChlTradplus(context: AdContext, appId: String, erpChannel: String, adSlotId: Int, listener: AdChannel.Listener) : AdChannel(context, appId, erpChannel, adSlotId, AdChannelType.Tradplus, listener) {
    /**
     * Builds a BannerAd bound to the activity and wraps it in AdUTradplusBA when the load
     * succeeds. SDK load failures are logged and turned into an AdFailureUnit carrying the SDK's
     * code and message. Without an activity it fails at once with code -1 and creates no SDK
     * object.
     */
    override fun loadAdBA(param: AdParam, cb: (AdUnit) -> Unit) {
        val activity = adContext.activityHolder.activity
        if (activity == null) {
            AdCallbacks.deliver(cb, AdFailureUnit(adContext, -1, "no activity"))
            return
        }
        val id = param.adUnitId
        val ad = BannerAd(activity, id)
        ad.load(param, {
            AdCallbacks.deliver(cb, AdUTradplusBA(adContext, param, ad))
        }, { code, msg ->
            Logger.error("[Plutus]AdChlTradplus", "loadAdBA error: $msg")
            AdCallbacks.deliver(cb, AdFailureUnit(adContext, code, msg))
        })
    }

    /**
     * Same flow as loadAdBA, with an InterstitialAd holder wrapped in AdUTradplusIS on success.
     */
    override fun loadAdIS(param: AdParam, cb: (AdUnit) -> Unit) {
        val activity = adContext.activityHolder.activity
        if (activity == null) {
            AdCallbacks.deliver(cb, AdFailureUnit(adContext, -1, "no activity"))
            return
        }
        val id = param.adUnitId
        val ad = InterstitialAd(activity, id)
        ad.load(param, {
            AdCallbacks.deliver(cb, AdUTradplusIS(adContext, param, ad))
        }, { code, msg ->
            Logger.error("[Plutus]AdChlTradplus", "loadAdIS error: $msg")
            AdCallbacks.deliver(cb, AdFailureUnit(adContext, code, msg))
        })
    }

    /**
     * Generic entry point that routes only banner (BA) and native (NA) types; every other type
     * gets unsupportedAdUnit() delivered.
     */
    override fun loadAd(param: AdParam, cb: (AdUnit) -> Unit) {
        when (param.adType) {
            AdType.BA -> loadAdBA(param, cb)
            AdType.NA -> loadAdNA(param, cb)
            else -> AdCallbacks.deliver(cb, unsupportedAdUnit())
        }
    }

    /**
     * Same flow as loadAdBA; the NativeAd holder is wrapped in NativeAdUnit here, while loadAdSP
     * wraps the same holder type in NativeSplashAdUnit.
     */
    override fun loadAdNA(param: AdParam, cb: (AdUnit) -> Unit) {
        val activity = adContext.activityHolder.activity
        if (activity == null) {
            AdCallbacks.deliver(cb, AdFailureUnit(adContext, -1, "no activity"))
            return
        }
        val id = param.adUnitId
        val ad = NativeAd(activity, id)
        ad.load(param, {
            AdCallbacks.deliver(cb, NativeAdUnit(adContext, param, ad))
        }, { code, msg ->
            Logger.error("[Plutus]AdChlTradplus", "loadAdNa error: $msg")
            AdCallbacks.deliver(cb, AdFailureUnit(adContext, code, msg))
        })
    }

    /**
     * Same flow as loadAdBA, wrapping a RewardAd holder in AdUTradplusRW.
     */
    override fun loadAdRW(param: AdParam, cb: (AdUnit) -> Unit) {
        val activity = adContext.activityHolder.activity
        if (activity == null) {
            AdCallbacks.deliver(cb, AdFailureUnit(adContext, -1, "no activity"))
            return
        }
        val id = param.adUnitId
        val ad = RewardAd(activity, id)
        ad.load(param, {
            AdCallbacks.deliver(cb, AdUTradplusRW(adContext, param, ad))
        }, { code, msg ->
            Logger.error("[Plutus]AdChlTradplus", "loadAdRW error: $msg")
            AdCallbacks.deliver(cb, AdFailureUnit(adContext, code, msg))
        })
    }

    /**
     * Serves the splash slot with two formats: a real SplashAd for type SP, or a NativeAd
     * presented as NativeSplashAdUnit for type NA. The activity is read once up front and checked
     * inside each branch.
     */
    override fun loadAdSP(param: AdParam, cb: (AdUnit) -> Unit) {
        val activity = adContext.activityHolder.activity
        if (param.adType == AdType.SP) {
            if (activity == null) {
                AdCallbacks.deliver(cb, AdFailureUnit(adContext, -1, "no activity"))
                return
            }
            Logger.debug("[Plutus]AdChlTradplus", "init splash activity: $activity")
            val id = param.adUnitId
            val ad = SplashAd(activity, id)
            ad.load(param, {
                AdCallbacks.deliver(cb, SplashAdUnit(adContext, param, ad))
            }, { code, msg ->
                Logger.error("[Plutus]AdChlTradplus", "loadAdSP error: $msg")
                AdCallbacks.deliver(cb, AdFailureUnit(adContext, code, msg))
            })
        } else if (param.adType == AdType.NA) {
            if (activity == null) {
                AdCallbacks.deliver(cb, AdFailureUnit(adContext, -1, "no activity"))
                return
            }
            val id = param.adUnitId
            val ad = NativeAd(activity, id)
            ad.load(param, {
                AdCallbacks.deliver(cb, NativeSplashAdUnit(adContext, param, ad))
            }, { code, msg ->
                Logger.error("[Plutus]AdChlTradplus", "loadAdNASP error: $msg")
                AdCallbacks.deliver(cb, AdFailureUnit(adContext, code, msg))
            })
        }
    }

    /**
     * Resumes cb with InitStatus.Success once the SDK is ready. If TradPlusSdk.getIsInit() already
     * reports true, it resumes immediately. Otherwise it resumes from the init listener, which is
     * registered before initSdk is called so that a fast init cannot complete before the listener
     * exists.
     */
    override fun initialize(cb: CancellableContinuation<InitStatus>) {
        // Only when the config is in debug mode: logs the advertising id read through GaidHelper.
        if (adContext.config.isDebug) {
            Logger.error("[Plutus]AdChlTradplus", "gaid = ${GaidHelper.getGaid(adContext.context)}")
        }

        // Guards the single resume. compareAndSet lets only the first caller through, because
        // resuming a continuation twice throws, and cb.isActive skips a continuation that was
        // already cancelled.
        val ab = AtomicBoolean(false)
        if (!TradPlusSdk.getIsInit()) {
            TradPlusSdk.setTradPlusInitListener {
                Logger.debug("[Plutus]AdChlTradplus", "TradPlusSdk init success")
                if (ab.compareAndSet(false, true) && cb.isActive) {
                    cb.resumeInitStatus(InitStatus.Success)
                }
            }
            TradPlusSdk.initSdk(adContext.context, appId)
        } else {
            if (ab.compareAndSet(false, true) && cb.isActive) {
                cb.resumeInitStatus(InitStatus.Success)
            }
        }
    }

    /**
     * Holds one TPBanner view; AdHolder starts its price at 0.0 until a load or an impression sets
     * it.
     */
    class BannerAd(context: Context, adUnitId: String) : AdHolder(context, adUnitId, 0.0) {
        val banner = TPBanner(context)

        /**
         * Detaches the listener first so no SDK callback reaches this holder during teardown. It
         * then removes the banner view from whatever parent it was added to before the SDK
         * destroys it; a banner that was never attached has a null parent, and the removal is
         * skipped.
         */
        override fun destroy() {
            super.destroy()
            banner.setAdListener(null)
            (this.banner.parent as ViewGroup?)?.removeView(this.banner)
            this.banner.onDestroy()
            this.statusCallback = null
        }

        /**
         * Registers the listener before calling loadAd so no early callback is missed. The size is
         * sent as custom params: a BannerSizeValue under the "ViewSize" key asks for 300x250, and
         * anything else, including a missing key, asks for 300x50.
         */
        fun load(param: AdParam, success: (AdHolder) -> Unit, failure: (Int, String) -> Unit) {
            val size = param.get("ViewSize") as AdParamValue?
            val params = mutableMapOf<String, Any>()
            if (size is AdParamValue.BannerSizeValue) {
                params["width"] = 300
                params["height"] = 250
            } else {
                params["width"] = 300
                params["height"] = 50
            }
            banner.setCustomParams(params)
            banner.setAdListener(object : BannerAdListener {
                // The price comes from the ranking probe in estimatePrice rather than from
                // adInfo.ecpm. The isLoaded flag lets success run only on the first load, so later
                // onAdLoaded calls only refresh ecpm and networkName.
                override fun onAdLoaded(adInfo: TPAdInfo?) {
                    val price = estimatePrice(adInfo)
                    val ecpm = price.toDouble()
                    this@BannerAd.ecpm = ecpm
                    this@BannerAd.networkName = adInfo?.adSourceName
                    if (!isLoaded) {
                        isLoaded = true
                        success(this@BannerAd)
                    }
                }

                // When the SDK passes no error object, failure receives -1 and an empty message.
                override fun onAdLoadFailed(adError: TPAdError?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    failure(code, msg)
                }

                // At impression the SDK's own ecpm string replaces the estimate; a missing or
                // non-numeric value, for example "n/a", becomes 0.0.
                override fun onAdImpression(adInfo: TPAdInfo?) {
                    val ecpm = adInfo?.ecpm ?: "0"
                    this@BannerAd.ecpm = ecpm.toDoubleOrNull() ?: 0.0
                    this@BannerAd.networkName = adInfo?.adSourceName
                    statusCallback?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                }

                // Show errors are stored on the holder as error 1001, with the SDK's code and
                // message folded into the text, and then signalled as ShowFailed. For example,
                // code 3 with message "timeout" gives "code:3, msg:timeout".
                override fun onAdShowFailed(adError: TPAdError?, adInfo: TPAdInfo?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    this@BannerAd.error = AdErrorInfo(1001, "code:$code, msg:$msg")
                    statusCallback?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onBannerRefreshed() {
                    Logger.verboseFormat("[Plutus]AdChlTradplus", "onBannerRefreshed")
                }
            })
            banner.loadAd(adUnitId)
        }
    }

    /**
     * Wraps a TPNative created for the unit id; both loadAdNA and the NA branch of loadAdSP use
     * it, and its listener follows the same mapping as BannerAd.
     */
    class NativeAd(context: Context, adUnitId: String) : AdHolder(context, adUnitId, 0.0) {
        val nativeAd = TPNative(context, adUnitId)

        override fun destroy() {
            super.destroy()
            this.nativeAd.setAdListener(null)
            this.nativeAd.onDestroy()
            this.statusCallback = null
        }

        /**
         * Sets the listener, then starts the load; success fires only once thanks to isLoaded, and
         * failures pass the SDK code or -1.
         */
        fun load(param: AdParam, success: (AdHolder) -> Unit, failure: (Int, String) -> Unit) {
            nativeAd.setAdListener(object : NativeAdListener {
                override fun onAdLoaded(adInfo: TPAdInfo?, baseAd: TPBaseAd?) {
                    val price = estimatePrice(adInfo)
                    val ecpm = price.toDouble()
                    this@NativeAd.ecpm = ecpm
                    this@NativeAd.networkName = adInfo?.adSourceName
                    if (!isLoaded) {
                        isLoaded = true
                        success(this@NativeAd)
                    }
                }

                override fun onAdLoadFailed(adError: TPAdError?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    failure(code, msg)
                }

                override fun onAdImpression(adInfo: TPAdInfo?) {
                    val ecpm = adInfo?.ecpm ?: "0"
                    this@NativeAd.ecpm = ecpm.toDoubleOrNull() ?: 0.0
                    this@NativeAd.networkName = adInfo?.adSourceName
                    statusCallback?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                }

                override fun onAdShowFailed(adError: TPAdError?, adInfo: TPAdInfo?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    this@NativeAd.error = AdErrorInfo(1001, "code:$code, msg:$msg")
                    statusCallback?.invoke(AdUnit.Status.ShowFailed)
                }
            })
            nativeAd.loadAd()
        }
    }

    /**
     * Full-screen interstitial holder; besides the shared events it reports Closed when dismissed
     * and maps video errors to ShowFailed.
     */
    class InterstitialAd(context: Context, adUnitId: String) : AdHolder(context, adUnitId, 0.0) {
        private val interstitial = TPInterstitial(context, adUnitId)

        override fun destroy() {
            super.destroy()
            interstitial.setAdListener(null)
            interstitial.onDestroy()
            this.statusCallback = null
        }

        fun load(param: AdParam, success: (AdHolder) -> Unit, failure: (Int, String) -> Unit) {
            interstitial.setAdListener(object : InterstitialAdListener {
                // Price again comes from estimatePrice, and success is invoked from this callback.
                override fun onAdLoaded(adInfo: TPAdInfo?) {
                    val price = estimatePrice(adInfo)
                    val ecpm = price.toDouble()
                    this@InterstitialAd.ecpm = ecpm
                    this@InterstitialAd.networkName = adInfo?.adSourceName
                    success(this@InterstitialAd)
                }

                override fun onAdFailed(adError: TPAdError?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    failure(code, msg)
                }

                override fun onAdImpression(adInfo: TPAdInfo?) {
                    val ecpm = adInfo?.ecpm ?: "0"
                    this@InterstitialAd.ecpm = ecpm.toDoubleOrNull() ?: 0.0
                    this@InterstitialAd.networkName = adInfo?.adSourceName
                    statusCallback?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Closed)
                }

                // Video playback errors count as show failures, stored with the same 1001 wrapping
                // used by the other holders.
                override fun onAdVideoError(adInfo: TPAdInfo?, adError: TPAdError?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    this@InterstitialAd.error = AdErrorInfo(1001, "code:$code, msg:$msg")
                    statusCallback?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdVideoStart(adInfo: TPAdInfo?) {
                }

                override fun onAdVideoEnd(adInfo: TPAdInfo?) {
                }
            })
            // The constructor's context, which loadAdIS passes as the current activity, is handed
            // to GlobalTradPlus.refreshContext before the load starts.
            GlobalTradPlus.getInstance().refreshContext(context)
            interstitial.loadAd()
        }

        /**
         * Show outcomes arrive only through the listener registered in load.
         */
        fun show(activity: Activity) {
            interstitial.showAd(activity, null)
        }
    }

    /**
     * Rewarded video holder; besides the shared events it forwards Rewarded, RewardStart and
     * RewardEnd through statusCallback.
     */
    class RewardAd(context: Context, adUnitId: String) : AdHolder(context, adUnitId, 0.0) {
        private val rewardAd = TPReward(context, adUnitId)

        /**
         * Detaches the listener before the SDK object is destroyed, then drops statusCallback.
         */
        override fun destroy() {
            rewardAd.setAdListener(null)
            rewardAd.onDestroy()
            this.statusCallback = null
        }

        fun load(param: AdParam, success: (AdHolder) -> Unit, failure: (Int, String) -> Unit) {
            rewardAd.setAdListener(object : RewardAdListener {
                override fun onAdLoaded(adInfo: TPAdInfo?) {
                    val price = estimatePrice(adInfo)
                    val ecpm = price.toDouble()
                    this@RewardAd.ecpm = ecpm
                    this@RewardAd.networkName = adInfo?.adSourceName
                    success(this@RewardAd)
                }

                override fun onAdFailed(adError: TPAdError?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    failure(code, msg)
                }

                override fun onAdImpression(adInfo: TPAdInfo?) {
                    val ecpm = adInfo?.ecpm ?: "0"
                    this@RewardAd.ecpm = ecpm.toDoubleOrNull() ?: 0.0
                    this@RewardAd.networkName = adInfo?.adSourceName
                    statusCallback?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Clicked)
                }

                // The reward grant is its own event, separate from video start and end below.
                override fun onAdReward(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Rewarded)
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Closed)
                }

                override fun onAdVideoError(adInfo: TPAdInfo?, adError: TPAdError?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    this@RewardAd.error = AdErrorInfo(1001, "code:$code, msg:$msg")
                    statusCallback?.invoke(AdUnit.Status.ShowFailed)
                }

                // Video start and end are reported as RewardStart and RewardEnd, not as Shown;
                // Shown still comes from onAdImpression.
                override fun onAdVideoStart(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.RewardStart)
                }

                override fun onAdVideoEnd(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.RewardEnd)
                }
            })
            rewardAd.loadAd()
        }

        /**
         * The showing activity is handed to refreshContext right before showAd.
         */
        fun show(activity: Activity) {
            GlobalTradPlus.getInstance().refreshContext(activity)
            rewardAd.showAd(activity, null)
        }
    }

    /**
     * Splash holder that needs a container view. setContainer has to be called between load and
     * show; otherwise show reports ShowFailed without calling the SDK.
     */
    class SplashAd(context: Context, adUnitId: String) : AdHolder(context, adUnitId, 0.0) {
        private val splash: TPSplash = TPSplash(context, adUnitId)
        private var container: ViewGroup? = null
        override fun destroy() {
            super.destroy()
            splash.setAdListener(null)
            splash.onDestroy()
            this.statusCallback = null
            // Clears the container reference so the holder does not keep the view hierarchy
            // reachable after destroy.
            this.container = null
        }

        fun load(param: AdParam, success: (AdHolder) -> Unit, failure: (Int, String) -> Unit) {
            splash.setAdListener(object : SplashAdListener {
                override fun onAdLoaded(adInfo: TPAdInfo?, baseAd: TPBaseAd?) {
                    val price = estimatePrice(adInfo)
                    val ecpm = price.toDouble()
                    this@SplashAd.ecpm = ecpm
                    this@SplashAd.networkName = adInfo?.adSourceName
                    success(this@SplashAd)
                }

                override fun onAdLoadFailed(adError: TPAdError?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    failure(code, msg)
                }

                // In this listener the SDK passes adInfo before adError, the reverse order of the
                // banner and native show-failure callbacks.
                override fun onAdShowFailed(adInfo: TPAdInfo?, adError: TPAdError?) {
                    val code = adError?.errorCode ?: -1
                    val msg = adError?.errorMsg ?: ""
                    this@SplashAd.error = AdErrorInfo(1001, "code:$code, msg:$msg")
                    statusCallback?.invoke(AdUnit.Status.ShowFailed)
                }

                override fun onAdImpression(adInfo: TPAdInfo?) {
                    val ecpm = adInfo?.ecpm ?: "0"
                    this@SplashAd.ecpm = ecpm.toDoubleOrNull() ?: 0.0
                    this@SplashAd.networkName = adInfo?.adSourceName
                    statusCallback?.invoke(AdUnit.Status.Shown)
                }

                override fun onAdClicked(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Clicked)
                }

                override fun onAdClosed(adInfo: TPAdInfo?) {
                    statusCallback?.invoke(AdUnit.Status.Closed)
                }
            })
            splash.loadAd(null)
        }

        fun setContainer(container: ViewGroup) {
            this.container = container
        }

        fun show(activity: Activity) {
            Logger.debug("[Plutus]AdChlTradplus", "AdSplash show")
            if (container == null) {
                statusCallback?.invoke(AdUnit.Status.ShowFailed)
                return
            }
            GlobalTradPlus.getInstance().refreshContext(activity)
            splash.showAd(container)
        }
    }

    companion object {
        /**
         * Estimates the ad's eCPM within 0.01..100. Each round ranks the ad among 11 probe prices
         * and keeps the pair of neighbouring probes around it. The next round then probes that gap
         * with a tenfold smaller step (10, 1, 0.1, 0.01). Without a TradPlus unit id nothing can
         * be ranked, so the floor of 0.01 is returned.
         */
        fun estimatePrice(adInfo: TPAdInfo?): Float {
            if (adInfo?.tpAdUnitId == null) {
                return 0.01f
            }

            // Step 1: Determine the general range of ecpm
            val step1 = doubleArrayOf(0.01, 10.0, 20.0, 30.0, 40.0, 50.0, 60.0, 70.0, 80.0, 90.0, 100.0)
            val result1 = performBiddingRound(adInfo, step1)
            val range1 = getAdjacentPriceRange(step1, result1)

            // Ranked above every first-round probe: the lower bound is 100 and the upper bound is
            // capped at 100, so the maximum is returned at once.
            if (range1.first >= 100.0) {
                return 100.0f
            }
            // Ranked below every first-round probe: the upper bound is the lowest probe, 0.01, so
            // the floor is returned without further rounds.
            if(range1.second <= 0.01) {
                return 0.01f
            }

            // Step 2: Determine a more specific range of ecpm
            val step2 = generatePriceRange(range1.first, range1.second, 1.0)
            val result2 = performBiddingRound(adInfo, step2)
            val range2 = getAdjacentPriceRange(step2, result2)

            // Step 3: Determine the most specific range of ecpm
            val step3 = generatePriceRange(range2.first, range2.second, 0.1)
            val result3 = performBiddingRound(adInfo, step3)
            val range3 = getAdjacentPriceRange(step3, result3)

            // Step 4: Determine the precise range of ecpm, maximum decimal places is 2
            val step4 = generatePriceRange(range3.first, range3.second, 0.01)
            val result4 = performBiddingRound(adInfo, step4)
            val range4 = getAdjacentPriceRange(step4, result4)

            // Returns the lower neighbour from the last round, clamped to 0.01..100, because later
            // rounds generate probes upward from their start and can pass 100; for example, a
            // start of 100 with step 0.1 yields 100.0..101.0.
            return max(0.01f, min(100f, range4.first.toFloat()))
        }

        // Ranks the ad against probe entries at the given prices and returns the ad's position
        private fun performBiddingRound(adInfo: TPAdInfo, prices: DoubleArray): Int {
            val tpResult = TPResult()
            val mixAdInfoList = ArrayList<MixAdInfo>()
            for (j in prices) {
                val mixAdInfo = MixAdInfo()
                mixAdInfo.setEcpm(j)
                mixAdInfoList.add(mixAdInfo)
            }

            // Stays -1 when handleMix's output holds no entry with the ad's unit id;
            // getAdjacentPriceRange treats that the same as first place.
            var index = -1
            // The ad's own entry gets only its unit id and no ecpm, so where it lands in the
            // sorted result is decided by handleMix.
            val mixAdInfo1 = MixAdInfo()
            mixAdInfo1.setAdUnitId(adInfo.tpAdUnitId)
            mixAdInfoList.add(mixAdInfo1)

            val sortList: Iterable<*> = tpResult.handleMix(mixAdInfoList)
            Logger.debug("[Plutus]AdChlTradplus", "performBiddingRound: $sortList")
            // The list handed to handleMix has prices.size + 1 entries, so a found index lies in
            // 0..prices.size and equals the number of entries placed above the ad. If the unit id
            // appears more than once, the last match wins.
            for ((i, mixAdInfo) in sortList.withIndex()) {
                if ((mixAdInfo as MixAdInfo).getAdUnitId() == adInfo.tpAdUnitId) {
                    index = i
                }
            }
            Logger.debug("[Plutus]AdChlTradplus", "performBiddingRound: adIndex:$index")
            return index
        }

        /**
         * Turns the rank from performBiddingRound into a pair of neighbouring probe prices. The
         * probes are re-sorted descending here, matching the high-to-low order handleMix produced.
         */
        private fun getAdjacentPriceRange(prices: DoubleArray, adIndex: Int): Pair<Double, Double> {
            val sortedPrices = prices.sortedDescending().toDoubleArray()
            val lowerBound: Double
            val upperBound: Double

            // Example with probes 100, 90, ..., 10, 0.01 and adIndex 3: the ad sits below 100, 90
            // and 80. Index 3 of the probe-only list (70) is the next lower probe and index 2 (80)
            // the next higher, giving (70.0, 80.0).
            when {
                // The advertisement is ranked first
                adIndex <= 0 -> {
                    // First place (or not found): the top probe becomes the lower bound, and the
                    // upper bound adds the gap to the second probe. For example, top probes 100
                    // and 90 give (100, min(100, 110)) = (100, 100), while 50 and 49 give (50,
                    // 51).
                    lowerBound = if (sortedPrices.isNotEmpty()) sortedPrices[0] else 100.0
                    val diff = if (sortedPrices.size > 1) sortedPrices[0] - sortedPrices[1] else 10.0
                    // Highest price limit
                    upperBound = min(100.0, lowerBound + diff)
                    Logger.debug("[Plutus]AdChlTradplus", "getAdjacentPriceRange: adIndex <= 0, lower:$lowerBound, upper:$upperBound")
                }
                // The advertisement is ranked last
                adIndex >= sortedPrices.size -> {
                    // Last place: the lowest probe becomes the upper bound, and the lower bound
                    // steps down by the gap to the next-lowest probe, never below 0.01. For
                    // example, lowest probes 30.0 and 30.1 give roughly (29.9, 30.0).
                    upperBound = if (sortedPrices.isNotEmpty()) sortedPrices.minOrNull()!! else 0.01
                    val diff = if (sortedPrices.size > 1) sortedPrices[sortedPrices.size - 2] - sortedPrices.minOrNull()!! else 0.01
                    // Lowest price limit
                    lowerBound = max(0.01, upperBound - diff)
                    Logger.debug("[Plutus]AdChlTradplus", "getAdjacentPriceRange: adIndex >= sortedPrices.size, lower:$lowerBound, upper:$upperBound")
                }
                else -> {
                    // The advertisement is in the middle of the sorted list
                    lowerBound = sortedPrices[adIndex]
                    upperBound = sortedPrices[adIndex - 1]
                    Logger.debug("[Plutus]AdChlTradplus", "getAdjacentPriceRange: adIndex in middle, lower:$lowerBound, upper:$upperBound")
                }
            }

            return Pair(lowerBound, upperBound)
        }

        private fun generatePriceRange(start: Double, end: Double, step: Double): DoubleArray {
            val temp = mutableListOf<Double>()
            var current = start
            for (i in 0..10) {
                val value = String.format(Locale.US, "%.2f", current)
                val doubleValue = value.toDouble()
                temp.add(doubleValue)
                current += step
            }
            Logger.debug("[Plutus]AdChlTradplus", "generatePriceRange: ${temp.toDoubleArray().contentToString()}")
            return temp.toDoubleArray()
        }
    }
}
