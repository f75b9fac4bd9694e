// Stand-in for Google Mobile Ads' rewarded interstitial (RewardedInterstitialAd and its load
// callback): see MobileAds and RewardedAd.
package com.google.android.gms.ads.rewardedinterstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StandInFullScreenAd
import com.google.android.gms.ads.rewarded.RewardItem

abstract class RewardedInterstitialAdLoadCallback {
    open fun onAdLoaded(ad: RewardedInterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class RewardedInterstitialAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    /**
     * The reward is always "reward" × 1 in this stub, whereas Google Mobile Ads takes the reward
     * type and amount from the ad unit's settings.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        showPage(activity) { listener.onUserEarnedReward(RewardItem("reward", 1)) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedInterstitialAdLoadCallback) =
            loadLater(RewardedInterstitialAd(adUnitId)) { callback.onAdLoaded(it) }
    }
}
