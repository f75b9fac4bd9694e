// Stand-in for com.tradplus.ads.open.banner (TPBanner and its listener): see TradPlusSdk.
package com.tradplus.ads.open.banner

import android.content.Context
import android.widget.FrameLayout
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.StandInAdPage
import com.tradplus.ads.open.TradPlusSdk

interface BannerAdListener {
    fun onAdLoaded(p0: TPAdInfo?) {}
    fun onAdLoadFailed(p0: TPAdError?) {}
    fun onAdImpression(p0: TPAdInfo?) {}
    fun onAdClicked(p0: TPAdInfo?) {}
    fun onAdClosed(p0: TPAdInfo?) {}
    fun onAdShowFailed(p0: TPAdError?, p1: TPAdInfo?) {}
    fun onBannerRefreshed() {}
}

class TPBanner(context: Context) : FrameLayout(context) {
    private var listener: BannerAdListener? = null
    private var adUnitId = ""
    private var params: Map<String, Any> = emptyMap()

    fun setAdListener(listener: BannerAdListener?) {
        this.listener = listener
    }

    fun setCustomParams(params: Map<String, Any>) {
        this.params = params
    }

    /**
     * In this stub every load succeeds on a later main-thread turn and onAdLoadFailed is never
     * called, unlike TradPlus, whose loads can fail.
     */
    fun loadAd(adUnitId: String) {
        this.adUnitId = adUnitId
        TradPlusSdk.main.post {
            TradPlusSdk.markLoaded(adUnitId)
            listener?.onAdLoaded(StandInAdPage.info(adUnitId))
        }
    }

    /** Puts the placeholder ad into this view (sized as asked, in dp) and reports the impression. */
    fun showAd() {
        removeAllViews()
        val density = resources.displayMetrics.density
        val w = ((params["width"] as? Int ?: 320) * density).toInt()
        val h = ((params["height"] as? Int ?: 50) * density).toInt()
        addView(StandInAdPage.adView(context) { listener?.onAdClicked(StandInAdPage.info(adUnitId)) }, LayoutParams(w, h))
        listener?.onAdImpression(StandInAdPage.info(adUnitId))
    }

    fun onDestroy() {
        removeAllViews()
        listener = null
    }
}
