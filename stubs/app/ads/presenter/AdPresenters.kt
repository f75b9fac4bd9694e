/*
 * Stand-ins for the Unity SCAR adapter's banner, interstitial and rewarded presenters (the Unity
 * SDK is not served). As the other ad stand-ins, an ad loads at once: loadAd reports it loaded.
 */
package app.ads.presenter

import android.content.Context
import android.widget.RelativeLayout
import app.ads.api.AdLoadListener
import app.ads.api.AdUnit2
import app.ads.core.AdapterCore
import com.unity3d.scar.adapter.common.c_2
import com.unity3d.scar.adapter.common.f_2
import com.unity3d.scar.adapter.common.g_2
import com.unity3d.scar.adapter.common.h_2
import com.unity3d.scar.adapter.common.l_2

open class AdPresenter(val adData: AdUnit2) {
    fun loadAd(listener: AdLoadListener?) {
        listener?.onAdLoaded()
    }
}

class BannerAdPresenter(
    context: Context, container: RelativeLayout, core: AdapterCore, adData: AdUnit2,
    width: Int, height: Int, listener: c_2<l_2>, adSize: f_2
) : AdPresenter(adData)

class InterstitialAdPresenter(
    context: Context, core: AdapterCore, adData: AdUnit2, listener: c_2<l_2>, callback: h_2
) : AdPresenter(adData)

class RewardedAdPresenter(
    context: Context, core: AdapterCore, adData: AdUnit2, listener: c_2<l_2>, callback: g_2
) : AdPresenter(adData)
