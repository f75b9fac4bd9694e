// Stand-in for com.tradplus.ads.open.nativead (TPNative and its listener): see TradPlusSdk.
package com.tradplus.ads.open.nativead

import android.content.Context
import android.view.ViewGroup
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.bean.TPBaseAd
import com.tradplus.ads.open.StandInAdPage
import com.tradplus.ads.open.TradPlusSdk

/**
 * A placeholder native ad. loadAd always reports success, with no request, on the main thread; the
 * TradPlus SDK's load can instead end in onAdLoadFailed.
 */
interface NativeAdListener {
    fun onAdLoaded(p0: TPAdInfo?, p1: TPBaseAd?) {}
    fun onAdLoadFailed(p0: TPAdError?) {}
    fun onAdImpression(p0: TPAdInfo?) {}
    fun onAdClicked(p0: TPAdInfo?) {}
    fun onAdClosed(p0: TPAdInfo?) {}
    fun onAdShowFailed(p0: TPAdError?, p1: TPAdInfo?) {}
}

class TPNative(private val context: Context, private val adUnitId: String) {
    private var listener: NativeAdListener? = null

    fun setAdListener(listener: NativeAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        TradPlusSdk.main.post {
            TradPlusSdk.markLoaded(adUnitId)
            listener?.onAdLoaded(StandInAdPage.info(adUnitId), TPBaseAd())
        }
    }

    /** Fills [container] with the placeholder ad; the layout id is not used by the stand-in. */
    fun showAd(container: ViewGroup, layoutId: Int) {
        val info = StandInAdPage.info(adUnitId)
        container.removeAllViews()
        container.addView(StandInAdPage.adView(container.context) { listener?.onAdClicked(info) })
        listener?.onAdImpression(info)
    }

    fun onDestroy() {
        listener = null
    }
}
