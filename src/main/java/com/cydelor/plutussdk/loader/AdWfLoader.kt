package com.cydelor.plutussdk.loader

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdParamValue
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.manager.AdChlManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.AdSlotInfo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import tracking.AnalyticsEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.internal.Ref

/**
 * Waterfall loader of a slot. Bid and online channels (level 1) load together, up to the slot's
 * maxConcurrent, highest price first; the round ends when one fills or all answered. With no fill,
 * the backup channels are asked one by one in level order until one fills.
 */
internal class AdWfLoader(context: AdContext, chlManager: AdChlManager, adCache: AdCache) :
    AdLoader(context, chlManager, adCache) {

    /** Requests in flight: true while the channel has not answered. */
    val loadingUnits = ConcurrentHashMap<AdParam, Boolean>()

    override val type: Type = Type.Wf

    override fun load(slotInfo: AdSlotInfo) {
        this.slotInfo = slotInfo
        loadAsync(emptyList())
    }

    /** Loads the slot and answers whether the cache then holds a ready ad. */
    suspend fun start(slotInfo: AdSlotInfo): Boolean {
        this.slotInfo = slotInfo
        return loadAsync(emptyList()).await()
    }

    override fun loadAsync(disableFilter: List<AdParam>): Deferred<Boolean> = context.async {
        val key = generateId()
        val usable = { p: AdParam -> p !in disableFilter && loadingUnits[p] != true }
        val first = (slotInfo.bidList + slotInfo.onlineList).map { it.toAdChannel(if (it in slotInfo.bidList) Type.Bid else type) }
            .filter(usable).sortedWith(PriorityComparator()).take(maxOf(1, slotInfo.maxConcurrent))
        val backups = slotInfo.backupList.map { it.toAdChannel(type) }.filter(usable).sortedBy { it.level }
        Logger.debug(TAG, "slot $slotId load $key: ${first.size} online, ${backups.size} backup")

        // Channels are created and initialised in the background after the config came: wait for them.
        waitUntilDone(CHANNEL_WAIT) {
            (first + backups).all { p -> chlManager.getChannel(p.chlType).let { it.type == p.chlType && it.initStatus != null } }
        }
        if (first.isNotEmpty()) {
            val queue = ConcurrentLinkedQueue<AdUnit>()
            val units = Ref.ObjectRef<List<AdParam>>().apply { element = first }
            first.forEach { loadParam(it, queue, key) }
            val elapsed = Ref.LongRef()
            waitForTimeout(elapsed, this@AdWfLoader, LOAD_TIMEOUT, PendingUnitCheck(queue, units))
        }
        for (param in backups) {
            if (adCache.hasReadyAd(type) || adCache.hasReadyAd(Type.Bid)) break
            val queue = ConcurrentLinkedQueue<AdUnit>()
            loadParam(param, queue, key)
            waitForTimeout(Ref.LongRef(), this@AdWfLoader, LOAD_TIMEOUT, QueueFullCheck(queue, listOf(param)))
        }
        val ok = adCache.getInventoryCount(true) > 0
        listener?.onLoadFinished(slotId, ok)
        ok
    }

    private fun loadParam(param: AdParam, queue: ConcurrentLinkedQueue<AdUnit>, key: String) {
        if (param.slotAdType == AdType.MREC) param.put("ViewSize", AdParamValue.BannerSizeValue)
        loadingUnits[param] = true
        val start = System.currentTimeMillis()
        onUnitLoadLog(key, start, 0, param, null)
        chlManager.getChannel(param.chlType).load(param, UnitLoadedCallback(this, param, queue, key, start))
    }

    /** Logs a request start (status 0) or its answer (status 1, with the unit). */
    fun onUnitLoadLog(key: String, startTime: Long, status: Int, param: AdParam, unit: AdUnit?) {
        val filled = unit != null && unit.adType != AdType.NONE
        Logger.debug(TAG, "[$key] slot ${param.slotId} ${param.chlType} ${param.adUnitId} status=$status filled=$filled")
        if (status == 1) {
            context.logEvent(
                AnalyticsEvent.create(
                    "ad_unit_load", "slotId", param.slotId.toString(), "unitId", param.adUnitId,
                    "filled", filled.toString(), "cost", (System.currentTimeMillis() - startTime).toString(),
                )
            )
        }
    }

    /** Waits in 100 ms steps until [isDone] or [timeout]; returns the time waited. */
    suspend fun waitUntilDone(timeout: Long, isDone: () -> Boolean): Long {
        var waited = 0L
        while (!isDone() && waited < timeout) {
            delay(STEP)
            waited += STEP
        }
        return waited
    }

    companion object {
        private const val TAG = "[Plutus]AdWfLoader"
        private const val LOAD_TIMEOUT = 30_000L
        private const val STEP = 100L
        private const val CHANNEL_WAIT = 10_000L
    }
}
