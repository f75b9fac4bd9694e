/*
 * Shows loaded TradPlus ads: each unit wraps one holder of the TradPlus channel and takes its
 * price and network from it through AdUHolder. In onShow, each unit puts its ad into the host's
 * views or on the activity. The view units need a container and report ShowFailed without one. The
 * splash units fall back to the activity's content view instead.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlTradplus
import com.cydelor.plutussdk.channel.chlImpl.AdHolder

/** A TradPlus unit: price and network come from its holder, which forwards the SDK's callbacks. */
abstract class AdUTradplus(adContext: AdContext, param: AdParam, holder: AdHolder) : AdUHolder(adContext, param, holder)

/** Banner and MREC: the banner view goes into the container. */
class AdUTradplusBA(adContext: AdContext, param: AdParam, private val ad: AdChlTradplus.BannerAd) : AdUTradplus(adContext, param, ad) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) {
        if (container == null) {
            onStatus(Status.ShowFailed)
            return
        }
        (ad.banner.parent as ViewGroup?)?.removeView(ad.banner)
        // The banner is first detached from any former parent, since a view can have only one
        // parent. The container is then cleared so the banner becomes its only child.
        container.removeAllViews()
        container.addView(ad.banner)
        ad.banner.showAd()
    }
}

class AdUTradplusIS(adContext: AdContext, param: AdParam, private val ad: AdChlTradplus.InterstitialAd) : AdUTradplus(adContext, param, ad) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) = ad.show(activity)
}

class AdUTradplusRW(adContext: AdContext, param: AdParam, private val ad: AdChlTradplus.RewardAd) : AdUTradplus(adContext, param, ad) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) = ad.show(activity)
}

/** Native: the native ad view goes into the container. */
open class NativeAdUnit(adContext: AdContext, param: AdParam, private val ad: AdChlTradplus.NativeAd) : AdUTradplus(adContext, param, ad) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) {
        if (container == null) {
            onStatus(Status.ShowFailed)
            return
        }
        ad.nativeAd.showAd(container, 0)
    }
}

/** A native ad loaded for a splash/app-open scene: full screen when no container is given. */
class NativeSplashAdUnit(adContext: AdContext, param: AdParam, ad: AdChlTradplus.NativeAd) : NativeAdUnit(adContext, param, ad) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) {
        // Without a container, the native ad fills android.R.id.content, so a null container does
        // not reach the parent's ShowFailed branch here.
        super.onShow(activity, container ?: activity.findViewById(android.R.id.content), param)
    }
}

class SplashAdUnit(adContext: AdContext, param: AdParam, private val ad: AdChlTradplus.SplashAd) : AdUTradplus(adContext, param, ad) {
    override fun onShow(activity: Activity, container: ViewGroup?, param: AdShowParam) {
        // The splash ad gets its container before show is called; the activity's content view is
        // the fallback when none is given.
        ad.setContainer(container ?: activity.findViewById(android.R.id.content))
        ad.show(activity)
    }
}
