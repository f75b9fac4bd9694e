/*
 * Base for ad loaders that share a context, channel manager and cache. Subclasses choose a request
 * type, start loading for a slot, and report through the optional listener.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannelListener
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.manager.AdChlManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.AdSlotInfo
import kotlinx.coroutines.Deferred
import util.HashUtil

abstract class AdLoader(
    protected val context: AdContext, protected val chlManager: AdChlManager,
    internal val adCache: AdCache
) {

    /**
     * This must be assigned before slotId or generateId is used. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var slotInfo: AdSlotInfo

    var listener: AdChannelListener? = null

    protected fun generateId(): String {
        // Hashes the slot id, the current milliseconds and a random double in [0,100) concatenated
        // together, so two calls in the same millisecond still differ.
        return HashUtil.hash("${slotInfo.slotId}${System.currentTimeMillis()}${Math.random() * 100}")
    }

    protected val slotId: Int
        get() = slotInfo.slotId

    /**
     * Subclasses override this. The base loader reports None.
     */
    open val type: Type = Type.None

    /**
     * @param slotInfo Current ad slot information
     */
    abstract fun load(slotInfo: AdSlotInfo)

    abstract fun loadAsync(disableFilter: List<AdParam>): Deferred<Boolean>

    /**
     * Ad request type
     * @property value Type string
     */
    enum class Type(val value: String) {
        None("none"),
        Bid("bidding"),
        Wf("waterfall"),
        PresetBid("presetBid")
    }

    companion object
}
