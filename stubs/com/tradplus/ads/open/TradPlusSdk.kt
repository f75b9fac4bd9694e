// Stand-in for the TradPlus SDK (com.tradplus.ads.open.TradPlusSdk). No network is reached: every
// ad loads at once (posted to the main thread) at the eCPM STAND_IN_ECPM and shows a placeholder
// with the word "Ad" and a close control; the listeners hear load, impression, click, reward and
// close like from the real SDK.
package com.tradplus.ads.open

import android.content.Context
import android.os.Handler
import android.os.Looper

object TradPlusSdk {
    const val STAND_IN_ECPM = 1.0
    const val SOURCE_NAME = "TradPlusStandIn"

    fun interface InitListener {
        fun onInitSuccess()
    }

    private var isInit = false
    private var initListener: InitListener? = null
    private val loaded = HashMap<String, Double>()
    internal val main by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Set only from test code: a rewarded ad closed now ends before its video does, with no
     * reward (StandInServers.start sets it back to false).
     */
    @JvmStatic
    var closeRewardedEarly = false

    @JvmStatic
    fun getIsInit(): Boolean = isInit

    @JvmStatic
    fun setTradPlusInitListener(listener: InitListener?) {
        initListener = listener
    }

    @JvmStatic
    fun initSdk(context: Context, appId: String) {
        main.post {
            isInit = true
            initListener?.onInitSuccess()
        }
    }

    /** The eCPM an ad unit was loaded at, 0 when it never loaded. */
    fun loadedEcpm(adUnitId: String?): Double = synchronized(loaded) { loaded[adUnitId] ?: 0.0 }

    internal fun markLoaded(adUnitId: String) {
        synchronized(loaded) { loaded[adUnitId] = STAND_IN_ECPM }
    }
}
