package com.cydelor.plutussdk.channel.unitImpl

import android.content.Context
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdManager
import com.cydelor.plutussdk.channel.chlImpl.GoogleViewAd
import com.google.android.gms.ads.AdSize

/* The units of the Ad Manager channel, one per loader it hands over. */

class AdUAdManagerBA(c: AdContext, p: AdParam, l: AdChlAdManager.AdBannerLoader) : GoogleViewAdUnit(c, p, l)
class AdBannerMrecUnit(c: AdContext, p: AdParam, l: AdChlAdManager.AdBannerLoader) : GoogleViewAdUnit(c, p, l)
class AdNativeMrecUnit(c: AdContext, p: AdParam, l: AdChlAdManager.AdNativeLoader) : GoogleViewAdUnit(c, p, l)
class NativeAdUnit2(c: AdContext, p: AdParam, l: AdChlAdManager.AdNativeLoader) : GoogleViewAdUnit(c, p, l, fullScreen = true)
class AdInterstitialUnit(c: AdContext, p: AdParam, l: AdChlAdManager.AdInterstitialLoader) : GoogleFullScreenAdUnit(c, p, l)
class SplashAdUnit2(c: AdContext, p: AdParam, l: AdChlAdManager.AdInterstitialLoader) : GoogleFullScreenAdUnit(c, p, l)
class InterstitialSspAdUnit(c: AdContext, p: AdParam, l: AdChlAdManager.InterstitialSspAdLoader) : GoogleFullScreenAdUnit(c, p, l)
class RewardedAdUnit(c: AdContext, p: AdParam, l: AdChlAdManager.RewardedAdLoader) : GoogleFullScreenAdUnit(c, p, l)
class RewardedInterstitialAdUnit(c: AdContext, p: AdParam, l: AdChlAdManager.RewardedInterstitialAdLoader) : GoogleFullScreenAdUnit(c, p, l)

/** An Ad Manager native ad; its loader is the channel's native loader. */
class AdUAdManagerNA(c: AdContext, p: AdParam, l: AdChlAdManager.AdNativeLoader) : GoogleViewAdUnit(c, p, l) {
    /** The native loader: a native view of the MREC size. */
    open class DefaultNaLoader(context: Context, adUnitId: String?, defaultUnitId: String?) :
        GoogleViewAd(context, adUnitId ?: "", defaultUnitId, AdSize.MEDIUM_RECTANGLE)
}
