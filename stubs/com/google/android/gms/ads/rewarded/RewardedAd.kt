// Stand-in for Google Mobile Ads' rewarded ad (RewardedAd, its load callback, RewardItem): see
// MobileAds. The page counts as watched when the user closes it: the reward comes before the close.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StandInFullScreenAd

class RewardItem(val type: String, val amount: Int)

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class RewardedAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        showPage(activity) { listener.onUserEarnedReward(RewardItem("reward", 1)) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            loadLater(RewardedAd(adUnitId)) { callback.onAdLoaded(it) }
    }
}
