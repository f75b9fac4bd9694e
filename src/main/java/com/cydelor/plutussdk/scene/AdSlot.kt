package com.cydelor.plutussdk.scene

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.config.AdDisplayConfig
import com.cydelor.plutussdk.loader.AdWfLoader
import com.cydelor.plutussdk.manager.AdChlManager

/**
 * A slot: the ads of one ad type that several scenes share. It loads through the waterfall
 * loader into its cache and hands the best ad to the scene that shows.
 */
internal class AdSlot(
    private val context: AdContext,
    private val chlManager: AdChlManager,
    val displayConfig: AdDisplayConfig,
) {
    private val infos = ArrayList<AdSlotInfo>()
    val cache = AdCache(context, false)
    private val waiting = ArrayList<(Boolean) -> Unit>()
    @Volatile
    private var loading = false
    /** A load asked while a round was still ending: it runs once that round is over. */
    @Volatile
    private var loadAgain = false
    private var lastShowTime = 0L

    val slotInfo: AdSlotInfo get() = infos.last()
    val placementId: Int get() = slotInfo.slotId
    val adType: AdType get() = slotInfo.adType
    val priority: Int get() = slotInfo.groupType

    /** 1 while a usable ad waits in the cache, 0 when the slot needs a load. */
    val status: Int get() = if (cache.getInventoryCount(true) > 0) 1 else 0

    fun addSlotInfo(info: AdSlotInfo) {
        infos.add(info)
        cache.setMaxInventory(maxOf(1, info.inventory))
    }

    fun isBusy(): Boolean = loading

    fun isReady(): Boolean = cache.getInventoryCount(true) > 0

    /** Full-screen ads keep the display interval of the config apart. */
    fun isInInterval(): Boolean =
        adType in FULL_SCREEN && System.currentTimeMillis() - lastShowTime < displayConfig.interval

    /** Loads once at a time; every caller hears whether the slot then has an ad. */
    fun load(onDone: ((Boolean) -> Unit)?) {
        if (isReady()) {
            onDone?.invoke(true)
            return
        }
        onDone?.let { synchronized(waiting) { waiting.add(it) } }
        if (loading) {
            loadAgain = true
            return
        }
        loading = true
        loadAgain = false
        val loader = AdWfLoader(context, chlManager, cache)
        context.launch {
            val ok = try {
                loader.start(slotInfo)
            } catch (e: Exception) {
                Logger.error(TAG, "slot $placementId load error: $e")
                false
            }
            loading = false
            val calls = synchronized(waiting) { ArrayList(waiting).also { waiting.clear() } }
            calls.forEach { it(ok) }
            if (loadAgain) load(null)
        }
    }

    fun reloadAd() = load(null)

    fun popAd(sceneId: String): AdUnit? = cache.popAd(sceneId)?.also { lastShowTime = System.currentTimeMillis() }

    /** The best ready ad, left in the cache. */
    fun peekAd(): AdUnit? = cache.takeToponBidWinner()?.takeIf { it.isReady() }

    companion object {
        private const val TAG = "[Plutus]AdSlot"
        private val FULL_SCREEN = setOf(AdType.IS, AdType.RW, AdType.RWIS, AdType.SP)
    }
}
