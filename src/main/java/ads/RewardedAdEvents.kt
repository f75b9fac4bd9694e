/*
 * Groups static no-op handlers for rewarded-ad events, each taking the listener and ad info, with
 * a show failure also taking the error.
 */
package ads

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

// Default callbacks of LevelPlayRewardedAdListener; they do nothing.
object RewardedAdEvents {
    @JvmStatic
    fun onAdClosed(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdShowFailed(
        listener: LevelPlayRewardedAdListener,
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo,
    ) {
    }

    @JvmStatic
    fun onAdLoaded(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdShown(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
    }
}
