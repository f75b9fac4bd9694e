// Stand-in for AnyThink's interstitial (ATInterstitial and its listener): see ATSDK.
package com.anythink.interstitial.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError

interface ATInterstitialListener {
    fun onInterstitialAdLoaded() {}
    fun onInterstitialAdLoadFail(error: AdError) {}
    fun onInterstitialAdShow(info: ATAdInfo) {}
    fun onInterstitialAdClicked(info: ATAdInfo) {}
    fun onInterstitialAdClose(info: ATAdInfo) {}
    fun onInterstitialAdVideoError(error: AdError) {}
}

class ATInterstitial(private val context: Context, private val placementId: String) {
    private var listener: ATInterstitialListener? = null
    private var ready = false

    fun setAdListener(listener: ATInterstitialListener?) { this.listener = listener }

    /**
     * This always succeeds with no request made and reports loaded on the main looper, while the
     * AnyThink SDK fetches an ad and can report a load failure.
     */
    fun load() {
        ATSDK.main.post {
            ready = true
            listener?.onInterstitialAdLoaded()
        }
    }

    fun isAdReady(): Boolean = ready

    fun show(activity: Activity) {
        val info = ATSDK.adInfo(placementId)
        if (!ready) {
            listener?.onInterstitialAdVideoError(AdError("4001", "no ad loaded"))
            return
        }
        ready = false
        ATSDK.showFullScreen(activity, { listener?.onInterstitialAdClicked(info) }) { listener?.onInterstitialAdClose(info) }
        listener?.onInterstitialAdShow(info)
    }
}
