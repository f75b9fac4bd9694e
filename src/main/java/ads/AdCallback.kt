package ads

/**
 * What a screen hears from an ad scene through AdManager. Every method is optional.
 */
interface AdCallback {
    /** False when the host is gone: the ad is not shown and no result is delivered. */
    fun canShow(): Boolean = true
    fun onAdLoaded() {}
    fun onAdLoadFailed() {}
    fun onAdShown() {}
    fun onAdShowFailed() {}
    fun onAdClicked() {}
    fun onAdClosed() {}
    /** A rewarded ad was watched to the reward; comes before onAdClosed. */
    fun onReward() {}
}
