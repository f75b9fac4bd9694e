/*
 * Sets the contract each ad scene implements for loading, showing, pausing, resuming and releasing
 * ads. It also defines the two callbacks that report load success and each shown ad together with
 * the scene it came from.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType

abstract class AdScene(val context: AdContext, val id: String, val isOpen: Boolean) {
    /**
     * adType defaults to AdType.NONE and priority to -1 unless a subclass overrides them.
     */
    open val adType: AdType = AdType.NONE
    open val priority: Int = -1

    abstract fun loadWithParam(param: AdShowParam, listener: ShowResultListener)
    abstract fun isReady(): Boolean
    abstract fun release()
    /**
     * If the caller leaves them out, param defaults to a new empty AdShowParam and listener to no
     * callback.
     */
    abstract fun showAd(inventory: Int, unitId: String, param: AdShowParam = AdShowParam(), listener: ShowResultListener? = null)
    abstract fun getAdUnit(): AdUnit?
    abstract fun reload(withClear: Boolean): Boolean
    abstract fun isLoading(): Boolean
    abstract fun isShowing(): Boolean
    abstract fun loadAd(listener: LoadResultListener? = null)
    abstract fun preload()
    abstract fun pause()
    abstract fun resume()
    abstract fun reset()

    interface LoadResultListener{
        fun onResult(scene: AdScene, success: Boolean)
    }

    interface ShowResultListener {
        fun onShowResult(scene: AdScene, unitId: String, ad: AdUnit)
    }
}
