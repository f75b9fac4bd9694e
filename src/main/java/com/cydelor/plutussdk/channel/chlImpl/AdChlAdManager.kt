/*
 * Loads Ad Manager ads for this channel. Each load method launches on the channel context's scope
 * and builds a loader for the ad format. It then dispatches through AdCallbacks either a
 * format-specific unit that wraps the loader or an AdFailureUnit carrying the loader's error code
 * and message. MREC requests pick a banner or native loader from param.adType. A nested native
 * loader turns Google Mobile Ads AdListener events into a failure callback and unit statuses.
 */
package com.cydelor.plutussdk.channel.chlImpl

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.channel.AdCallbacks
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdBannerMrecUnit
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import com.cydelor.plutussdk.channel.unitImpl.AdInterstitialUnit
import com.cydelor.plutussdk.channel.unitImpl.AdNativeMrecUnit
import com.cydelor.plutussdk.channel.unitImpl.AdUAdManagerBA
import com.cydelor.plutussdk.channel.unitImpl.AdUAdManagerNA
import com.cydelor.plutussdk.common.AdType
import kotlinx.coroutines.launch
import android.content.Context
import com.cydelor.plutussdk.AdContext
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import kotlinx.coroutines.CancellableContinuation

/**
 * Channel registered under AdDefines.AD_CHL_AD_MANAGER; context, appId and invalidParamUnit come
 * from the AdChannel base.
 */
class AdChlAdManager(
    context: AdContext, appId: String, erpChannel: String, adSlotId: Int, listener: AdChannel.Listener,
    private val requestBuilder: (AdType) -> RequestBuilder = { AdRequest.Builder() }
) : AdChannel(context, appId, erpChannel, adSlotId, AdDefines.AD_CHL_AD_MANAGER, listener) {
    /** The channel's ad context, under the names its loads use. */
    private val context: AdContext get() = adContext
    val channel: AdContext get() = adContext

    /** The unit a load with no unit id or no app id reports. */
    val invalidParamUnit: AdUnit get() = AdFailureUnit(adContext, -3, "missing ad unit id or app id")
    val missingIdUnit: AdUnit get() = invalidParamUnit
    fun invalidIdUnit(): AdUnit = invalidParamUnit

    /** The key every loader of this channel gets besides its unit id. */
    fun keyOf(): String = defaultAdKey()
    fun getPlacement(): String = defaultAdKey()

    override fun initialize(cb: CancellableContinuation<InitStatus>) = initGoogleAds(adContext.context, cb)

    override fun loadAdRW(param: AdParam, onResult: (AdUnit) -> Unit) {
        if (param.adType == AdType.RWIS) LoadAdRwisTask(param, this, onResult).load()
        else LoadAdRwTask(param, this, onResult).load()
    }

    override fun loadAdSP(param: AdParam, onResult: (AdUnit) -> Unit) = loadAdSP1(param, this, onResult)

    class AdBannerLoader(context: Context, adUnitId: String, key: String?) : GoogleViewAd(context, adUnitId, key, AdSize.BANNER)
    class AdInterstitialLoader(context: Context, adUnitId: String, key: String?) : GoogleInterstitialAd(context, adUnitId, key)
    class InterstitialSspAdLoader(context: Context, adUnitId: String, key: String?) : GoogleInterstitialAd(context, adUnitId, key)
    class RewardedAdLoader(context: Context, adUnitId: String, key: String?) : GoogleRewardedAd(context, adUnitId, key)
    class RewardedInterstitialAdLoader(context: Context, adUnitId: String, key: String?) : GoogleRewardedInterstitialAd(context, adUnitId, key)

    /**
     * Banner load: on success the loader is wrapped in AdUAdManagerBA, so the unit reaches the
     * loaded ad through it; on failure the error is logged and an AdFailureUnit with the loader's
     * code and message is dispatched.
     */
    override fun loadAdBA(param: AdParam, onResult: (AdUnit) -> Unit) {
        // All work runs in context.scope, so this method returns before any result reaches
        // onResult.
        context.scope.launch {
            // An empty unit id or app id reports the invalid-param unit and ends the load
            if (param.adUnitId.isEmpty() || appId.isEmpty()) {
                AdCallbacks.deliver(onResult, invalidParamUnit)
                return@launch
            }

            val loader = AdBannerLoader(context.context, param.adUnitId, defaultAdKey())
            loader.load(param, {
                val ba = AdUAdManagerBA(context, param, loader)
                AdCallbacks.deliver(onResult, ba)
            }, { code, msg ->
                Logger.error("[Plutus]AdChlAdManager", "loadAdBA error: $msg")
                AdCallbacks.deliver(onResult, AdFailureUnit(context, code, msg))
            })
        }
    }

    /**
     * Interstitial load calls loadInterstitial instead of load and wraps a successful loader in
     * AdInterstitialUnit.
     */
    override fun loadAdIS(param: AdParam, onResult: (AdUnit) -> Unit) {
        context.scope.launch {
            // As with banners, an empty unit id or app id dispatches invalidParamUnit, and no
            // loader is created.
            if (param.adUnitId.isEmpty() || appId.isEmpty()) {
                AdCallbacks.deliver(onResult, invalidParamUnit)
                return@launch
            }

            val loader = AdInterstitialLoader(context.context, param.adUnitId, defaultAdKey())
            loader.load(param, {
                val unit = AdInterstitialUnit(context, param, loader)
                AdCallbacks.deliver(onResult, unit)
            }, { code, msg ->
                Logger.error("[Plutus]AdChlAdManager", "loadAdIS error: $msg")
                AdCallbacks.deliver(onResult, AdFailureUnit(context, code, msg))
            })
        }
    }

    /**
     * MREC size served by either format. For example, adType BA yields an AdBannerMrecUnit, adType
     * NA yields an AdNativeMrecUnit, and any other type gets invalidParamUnit without creating a
     * loader.
     */
    override fun loadAdMREC(param: AdParam, onResult: (AdUnit) -> Unit) {
        context.scope.launch {
            if (param.adUnitId.isEmpty() || appId.isEmpty()) {
                AdCallbacks.deliver(onResult, invalidParamUnit)
                return@launch
            }

            if (param.adType == AdType.BA) {
                val loader = AdBannerLoader(context.context, param.adUnitId, defaultAdKey())
                loader.load(param, {
                    val unit = AdBannerMrecUnit(context, param, loader)
                    AdCallbacks.deliver(onResult, unit)
                }, { code, msg ->
                    Logger.error("[Plutus]AdChlAdManager", "loadAdBAMrec error: $msg")
                    AdCallbacks.deliver(onResult, AdFailureUnit(context, code, msg))
                })
            } else if (param.adType == AdType.NA) {
                val loader = AdNativeLoader(context.context, param.adUnitId, defaultAdKey())
                loader.load(param, {
                    val unit = AdNativeMrecUnit(context, param, loader)
                    AdCallbacks.deliver(onResult, unit)
                }, { code, msg ->
                    Logger.error("[Plutus]AdChlAdManager", "loadAdNAMrec error: $msg")
                    AdCallbacks.deliver(onResult, AdFailureUnit(context, code, msg))
                })
            } else {
                // This branch is reached only when adType is neither BA nor NA.
                AdCallbacks.deliver(onResult, invalidParamUnit)
            }
        }
    }

    /**
     * Native load wraps a successful AdNativeLoader in AdUAdManagerNA; failures follow the same
     * log-and-dispatch path as the other formats.
     */
    override fun loadAdNA(param: AdParam, onResult: (AdUnit) -> Unit) {
        context.scope.launch {
            if (param.adUnitId.isEmpty() || appId.isEmpty()) {
                AdCallbacks.deliver(onResult, invalidParamUnit)
                return@launch
            }

            val loader = AdNativeLoader(context.context, param.adUnitId, defaultAdKey())
            loader.load(param, {
                val na = AdUAdManagerNA(context, param, loader)
                AdCallbacks.deliver(onResult, na)
            }, { code, msg ->
                Logger.error("[Plutus]AdChlAdManager", "loadAdNA error: $msg")
                AdCallbacks.deliver(onResult, AdFailureUnit(context, code, msg))
            })
        }
    }

    /**
     * Passes the bridge context, unit id and default unit id unchanged to
     * AdUAdManagerNA.DefaultNaLoader and adds handling for AdListener events.
     */
    class AdNativeLoader(bridgeContext: BridgeContext, adUnitId: String?, defaultUnitId: String?) :
        AdUAdManagerNA.DefaultNaLoader(bridgeContext, adUnitId, defaultUnitId) {

        private fun statusCallback(): ((AdUnit.Status) -> Unit)? = null

        private fun onLoadFailed() {
        }

        /**
         * Sends AdListener events back to the load's onResult callback and to the owning loader.
         */
        private class AdMobListener(
            private val onResult: (Int, String) -> Unit,
            private val loader: AdNativeLoader
        ) : AdListener() {
            /**
             * On failure the caller's onResult gets the error code and message first, and only
             * then does the loader's onLoadFailed run.
             */
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                onResult.invoke(error.code, error.message)
                loader.onLoadFailed()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                // An impression is reported as Shown; the safe call skips the report when
                // statusCallback yields null.
                loader.statusCallback()?.invoke(AdUnit.Status.Shown)
            }

            override fun onAdOpened() {
                super.onAdOpened()
                // An open is reported as Clicked, under the same null-skip rule as impressions.
                loader.statusCallback()?.invoke(AdUnit.Status.Clicked)
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }
        }
    }

    /**
     * Supplies the defaultUnitId argument that every loader in this channel receives.
     */
    private fun defaultAdKey() = ""
}
