/*
 * Ad callback that reads InterstitialStateManager.source to pick a close event, and resets source
 * to 0 after a close or a failed show.
 */
package com.cydelor.home.main

import ads.AdCallback
import app.tracking2.EventTracker
import com.cydelor.base.manager.InterstitialStateManager

class InterstitialAdCallback internal constructor() : AdCallback {
    override fun onAdLoaded() {
    }

    override fun onAdShown() {

    }

    override fun onAdShowFailed() {
        InterstitialStateManager.source = 0
    }

    /**
     * Source 1 logs the preview home click event and 2 the preview back event; other values add
     * nothing beyond the Adjust event.
     */
    override fun onAdClosed() {
        EventTracker.sendAdjustEvent()

        if (InterstitialStateManager.source == 1) {
            // tracking preview home click
            EventTracker.logEvent("ad_preview_home_click_inter_show")
        } else if (InterstitialStateManager.source == 2) {
            // tracking template preview back inter show
            EventTracker.logEvent("ad_template_preview_back_inter_show")
        }

        InterstitialStateManager.source = 0

    }
}
