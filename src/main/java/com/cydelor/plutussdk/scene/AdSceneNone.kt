/*
 * Gives scene ids the config does not name a scene that does nothing: every query answers false or
 * null. loadAd still tells its listener false, so callers waiting on a result are not left
 * hanging.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit

/** A scene id the config does not name: closed, never loads nor shows. */
class AdSceneNone(context: AdContext, id: String) : AdScene(context, id, false) {
    override fun loadWithParam(param: AdShowParam, listener: ShowResultListener) {}
    override fun isReady(): Boolean = false
    override fun release() {}
    override fun showAd(inventory: Int, unitId: String, param: AdShowParam, listener: ShowResultListener?) {}
    override fun getAdUnit(): AdUnit? = null
    override fun reload(withClear: Boolean): Boolean = false
    override fun isLoading(): Boolean = false
    override fun isShowing(): Boolean = false
    /**
     * The only member that calls back: it reports a failed load at once.
     */
    override fun loadAd(listener: LoadResultListener?) {
        listener?.onResult(this, false)
    }
    override fun preload() {}
    override fun pause() {}
    override fun resume() {}
    override fun reset() {}
}
