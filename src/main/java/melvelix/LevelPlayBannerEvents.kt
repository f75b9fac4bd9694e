/*
 * Each function takes the banner listener and the ad info, plus the error for a failed load, and
 * does nothing with them, so calling one changes neither the listener nor the ad. @JvmStatic lets
 * Java code call them as static methods.
 */
package melvelix

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

// Empty default handlers for LevelPlay banner listener callbacks.
object LevelPlayBannerEvents {

    /**
     * The error is accepted but not read; no retry or logging happens here.
     */
    @JvmStatic
    fun onBannerAdLoadFailed(
        listener: LevelPlayBannerAdViewListener,
        adInfo: LevelPlayAdInfo,
        error: LevelPlayAdError,
    ) {
    }

    @JvmStatic
    fun onBannerAdLoaded(
        listener: LevelPlayBannerAdViewListener,
        adInfo: LevelPlayAdInfo,
    ) {
    }

    @JvmStatic
    fun onBannerAdClicked(
        listener: LevelPlayBannerAdViewListener,
        adInfo: LevelPlayAdInfo,
    ) {
    }

    @JvmStatic
    fun onBannerAdLeftApplication(
        listener: LevelPlayBannerAdViewListener,
        adInfo: LevelPlayAdInfo,
    ) {
    }

    @JvmStatic
    fun onBannerAdExpanded(
        listener: LevelPlayBannerAdViewListener,
        adInfo: LevelPlayAdInfo,
    ) {
    }

    @JvmStatic
    fun onBannerAdCollapsed(
        listener: LevelPlayBannerAdViewListener,
        adInfo: LevelPlayAdInfo,
    ) {
    }

}
