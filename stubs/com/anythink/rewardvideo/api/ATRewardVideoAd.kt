// Stand-in for AnyThink's rewarded video (ATRewardVideoAd and its listener): see ATSDK. The page
// counts as watched when the user closes it: onReward comes before onRewardedVideoAdClosed.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError

interface ATRewardVideoListener {
    fun onRewardedVideoAdLoaded() {}
    fun onRewardedVideoAdFailed(error: AdError) {}
    fun onRewardedVideoAdPlayStart(info: ATAdInfo) {}
    fun onRewardedVideoAdPlayClicked(info: ATAdInfo) {}
    fun onReward(info: ATAdInfo) {}
    fun onRewardedVideoAdClosed(info: ATAdInfo) {}
    fun onRewardedVideoAdPlayFailed(error: AdError, info: ATAdInfo) {}
}

class ATRewardVideoAd(private val context: Context, private val placementId: String) {
    private var listener: ATRewardVideoListener? = null
    private var ready = false

    fun setAdListener(listener: ATRewardVideoListener?) { this.listener = listener }

    /**
     * Loading here makes no request and can only report onRewardedVideoAdLoaded, never
     * onRewardedVideoAdFailed, unlike AnyThink's SDK, which fetches an ad and reports
     * onRewardedVideoAdFailed when none can be loaded.
     */
    fun load() {
        ATSDK.main.post {
            ready = true
            listener?.onRewardedVideoAdLoaded()
        }
    }

    fun isAdReady(): Boolean = ready

    fun show(activity: Activity) {
        val info = ATSDK.adInfo(placementId)
        if (!ready) {
            listener?.onRewardedVideoAdPlayFailed(AdError("4001", "no ad loaded"), info)
            return
        }
        ready = false
        ATSDK.showFullScreen(activity, { listener?.onRewardedVideoAdPlayClicked(info) }) {
            listener?.onReward(info)
            listener?.onRewardedVideoAdClosed(info)
        }
        listener?.onRewardedVideoAdPlayStart(info)
    }
}
