/*
 * Drives one configured scene on a shared AdSlot. It loads through the slot and judges readiness
 * by the slot's cache and display interval. On show, it pops the slot's best ad and wraps its
 * status listener to track showing state, log the show and revenue, and free or reload the slot on
 * close. currentAd holds the last shown ad so view formats can release it before the next one.
 */
package com.cydelor.plutussdk.scene

import android.view.ViewGroup
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType
import tracking.AnalyticsEvent

/**
 * A scene of the config on its slot. A closed scene (status 0 in the config) never loads nor
 * shows. Showing pops the slot's best ad; the show param may carry "Container" (a ViewGroup for
 * banner and native ads).
 */
internal class AdSceneImpl(context: AdContext, id: String, private val slot: AdSlot, isOpen: Boolean) :
    AdScene(context, id, isOpen) {

    override val adType: AdType get() = slot.adType
    override val priority: Int get() = slot.priority

    private var currentAd: AdUnit? = null
    private var showing = false
    private var paused = false

    override fun loadWithParam(param: AdShowParam, listener: ShowResultListener) {
        loadAd(object : LoadResultListener {
            override fun onResult(scene: AdScene, success: Boolean) {
                if (success) showAd(0, "", param, listener)
            }
        })
    }

    /**
     * Ready only when the scene is open, a full-screen slot is past its display interval, and the
     * cache holds a usable ad.
     */
    override fun isReady(): Boolean = isOpen && !slot.isInInterval() && slot.isReady()

    override fun release() {
        currentAd?.let {
            slot.cache.onAdClosed(it)
            it.destroy()
        }
        currentAd = null
        showing = false
    }

    override fun showAd(inventory: Int, unitId: String, param: AdShowParam, listener: ShowResultListener?) {
        if (!isReady()) {
            Logger.warn(TAG, "scene $id not ready, nothing shown")
            return
        }
        val activity = context.activityHolder.activity ?: return
        val ad = slot.popAd(id) ?: return
        // Only banner, MREC and native release the previous ad here; for full-screen types,
        // currentAd is simply overwritten.
        if (adType == AdType.BA || adType == AdType.MREC || adType == AdType.NA) release()
        currentAd = ad
        // The unit's existing listener is kept and called after the scene's own handling, so both
        // hear every status.
        val outer = ad.statusListener
        ad.statusListener = { status ->
            when (status) {
                AdUnit.Status.Shown -> {
                    showing = true
                    context.logEvent(AnalyticsEvent.create("ad_show", "sceneId", id, "unitId", ad.unitId, "ecpm", ad.price.toString()))
                    com.cydelor.iaa.sdk.common.EventStore.logAdRevenue(context.context, ad.revenue)
                }
                AdUnit.Status.Closed, AdUnit.Status.ShowFailed -> {
                    showing = false
                    slot.cache.onAdClosed(ad)
                    // Only a normal close reloads the slot; a failed show frees the cache entry
                    // without starting a new load.
                    if (status == AdUnit.Status.Closed) slot.reloadAd()
                }
                else -> {}
            }
            outer?.invoke(status)
        }
        // The listener gets the unit before it shows, so it can follow the unit's status.
        listener?.onShowResult(this, ad.unitId, ad)
        // With no Container in the param, the container is null, which the view units answer with
        // ShowFailed.
        ad.show(activity, param.get("Container") as ViewGroup?, param)
    }

    override fun getAdUnit(): AdUnit? = if (isOpen) slot.peekAd() else null

    override fun reload(withClear: Boolean): Boolean {
        if (!isOpen) return false
        if (withClear) slot.cache.clearInvalidAds()
        slot.reloadAd()
        return true
    }

    override fun isLoading(): Boolean = slot.isBusy()

    /**
     * paused hides the showing state without clearing it, so resume restores it.
     */
    override fun isShowing(): Boolean = showing && !paused

    override fun loadAd(listener: LoadResultListener?) {
        if (!isOpen) {
            listener?.onResult(this, false)
            return
        }
        slot.load { ok -> listener?.onResult(this, ok) }
    }

    override fun preload() = loadAd(null)

    override fun pause() {
        paused = true
    }

    override fun resume() {
        paused = false
    }

    override fun reset() = release()

    companion object {
        private const val TAG = "[Plutus]AdScene"
    }
}
