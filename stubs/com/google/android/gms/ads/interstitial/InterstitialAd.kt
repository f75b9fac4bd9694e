// Stand-in for Google Mobile Ads' interstitial (InterstitialAd and its load callback): see MobileAds.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.StandInFullScreenAd

/**
 * Loads always succeed with no network request, while the real SDK's loads can fail.
 */
abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class InterstitialAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    fun show(activity: Activity) = showPage(activity) {}

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            loadLater(InterstitialAd(adUnitId)) { callback.onAdLoaded(it) }
    }
}
