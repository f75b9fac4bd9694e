// Stand-in for com.tradplus.ads.open.splash (TPSplash and its listener): see TradPlusSdk. The
// splash fills the container it is shown in, with a "Close" control that ends it.
package com.tradplus.ads.open.splash

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.view.Gravity
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.bean.TPBaseAd
import com.tradplus.ads.open.StandInAdPage
import com.tradplus.ads.open.TradPlusSdk

/**
 * A placeholder splash. loadAd always reports success, with no request, on the main thread, and
 * ignores its container; the TradPlus SDK's load can end in onAdLoadFailed. showAd fails only on a
 * null container.
 */
interface SplashAdListener {
    fun onAdLoaded(p0: TPAdInfo?, p1: TPBaseAd?) {}
    fun onAdLoadFailed(p0: TPAdError?) {}
    fun onAdShowFailed(p0: TPAdInfo?, p1: TPAdError?) {}
    fun onAdImpression(p0: TPAdInfo?) {}
    fun onAdClicked(p0: TPAdInfo?) {}
    fun onAdClosed(p0: TPAdInfo?) {}
}

class TPSplash(private val context: Context, private val adUnitId: String) {
    private var listener: SplashAdListener? = null

    fun setAdListener(listener: SplashAdListener?) {
        this.listener = listener
    }

    fun loadAd(container: ViewGroup?) {
        TradPlusSdk.main.post {
            TradPlusSdk.markLoaded(adUnitId)
            listener?.onAdLoaded(StandInAdPage.info(adUnitId), TPBaseAd())
        }
    }

    fun showAd(container: ViewGroup?) {
        val info = StandInAdPage.info(adUnitId)
        if (container == null) {
            listener?.onAdShowFailed(info, TPAdError(1001, "no container"))
            return
        }
        val page = FrameLayout(container.context)
        page.addView(StandInAdPage.adView(container.context) { listener?.onAdClicked(info) })
        page.addView(Button(container.context).apply {
            text = "Close"
            tag = "stand_in_ad_close"
            setOnClickListener {
                container.removeView(page)
                listener?.onAdClosed(info)
            }
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        container.addView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        listener?.onAdImpression(info)
    }

    fun onDestroy() {
        listener = null
    }
}
