// Stand-in for com.tradplus.ads.open.reward (TPReward and its listener): see TradPlusSdk. The
// placeholder counts as watched when the user closes it: onAdReward comes before onAdClosed, unless
// TradPlusSdk.closeRewardedEarly is set (closed before the end: onAdClosed alone).
package com.tradplus.ads.open.reward

import android.app.Activity
import android.content.Context
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.StandInAdPage
import com.tradplus.ads.open.TradPlusSdk

/**
 * A placeholder rewarded ad. loadAd always marks it ready, with no request, on the main thread;
 * the TradPlus SDK's load can end in onAdFailed. Each load allows one showAd.
 */
interface RewardAdListener {
    fun onAdLoaded(p0: TPAdInfo?) {}
    fun onAdFailed(p0: TPAdError?) {}
    fun onAdImpression(p0: TPAdInfo?) {}
    fun onAdClicked(p0: TPAdInfo?) {}
    fun onAdReward(p0: TPAdInfo?) {}
    fun onAdClosed(p0: TPAdInfo?) {}
    fun onAdVideoError(p0: TPAdInfo?, p1: TPAdError?) {}
    fun onAdVideoStart(p0: TPAdInfo?) {}
    fun onAdVideoEnd(p0: TPAdInfo?) {}
}

class TPReward(private val context: Context, private val adUnitId: String) {
    private var listener: RewardAdListener? = null
    private var ready = false

    fun setAdListener(listener: RewardAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        TradPlusSdk.main.post {
            ready = true
            TradPlusSdk.markLoaded(adUnitId)
            listener?.onAdLoaded(StandInAdPage.info(adUnitId))
        }
    }

    fun isReady(): Boolean = ready

    fun showAd(activity: Activity, sceneId: String?) {
        val info = StandInAdPage.info(adUnitId)
        if (!ready) {
            listener?.onAdVideoError(info, TPAdError(1001, "no ad loaded"))
            return
        }
        ready = false
        StandInAdPage.showFullScreen(activity, { listener?.onAdClicked(info) }) {
            if (!TradPlusSdk.closeRewardedEarly) {
                listener?.onAdVideoEnd(info)
                listener?.onAdReward(info)
            }
            listener?.onAdClosed(info)
        }
        listener?.onAdImpression(info)
        listener?.onAdVideoStart(info)
    }

    fun onDestroy() {
        listener = null
    }
}
