package com.cydelor.base.manager

/**
 * Which action asked for the interstitial that is loading or showing, so its close is logged
 * under that action: 1 the preview's home button, 2 back from the template preview, 0 none.
 */
object InterstitialStateManager {
    @JvmStatic
    var source: Int = 0
}
