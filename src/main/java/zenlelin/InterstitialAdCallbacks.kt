/*
 * Four static entry points mirror interstitial listener events but take the listener as a nullable
 * first argument; every body is empty, so a call touches neither the listener nor the ad info or
 * error.
 */
package zenlelin

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

/**
 * Empty handlers for interstitial ad listener callbacks.
 */
object InterstitialAdCallbacks {

    @JvmStatic
    fun onAdLoaded(
        listener: LevelPlayInterstitialAdListener?,
        adInfo: LevelPlayAdInfo
    ) {
    }

    @JvmStatic
    fun onAdShown(
        listener: LevelPlayInterstitialAdListener?,
        adInfo: LevelPlayAdInfo
    ) {
    }

    @JvmStatic
    fun onAdShowFailed(
        listener: LevelPlayInterstitialAdListener?,
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo
    ) {
    }

    @JvmStatic
    fun onAdClicked(
        listener: LevelPlayInterstitialAdListener?,
        adInfo: LevelPlayAdInfo
    ) {
    }
}
