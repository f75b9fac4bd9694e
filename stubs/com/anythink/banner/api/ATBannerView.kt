// Stand-in for AnyThink's banner (ATBannerView and its listener): see ATSDK.
package com.anythink.banner.api

import android.content.Context
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError

interface ATBannerListener {
    fun onBannerLoaded() {}
    fun onBannerFailed(error: AdError) {}
    fun onBannerShow(info: ATAdInfo) {}
    fun onBannerClicked(info: ATAdInfo) {}
    fun onBannerClose(info: ATAdInfo) {}
}

class ATBannerView(context: Context) : FrameLayout(context) {
    private var placementId = ""
    private var listener: ATBannerListener? = null

    fun setPlacementId(id: String) { placementId = id }

    fun setBannerAdListener(listener: ATBannerListener?) { this.listener = listener }

    fun loadAd() {
        ATSDK.main.post { listener?.onBannerLoaded() }
    }

    /** The "Ad" box goes in and the show is reported once the view is on screen. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (childCount > 0) return
        addView(ATSDK.adView(context) { listener?.onBannerClicked(ATSDK.adInfo(placementId)) },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        listener?.onBannerShow(ATSDK.adInfo(placementId))
    }

    fun destroy() {
        removeAllViews()
        listener = null
    }
}
