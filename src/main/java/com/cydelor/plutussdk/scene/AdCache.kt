/*
 * Keeps one scene's loaded ads in three pools. storeAds is a price-ordered stock capped at
 * maxInventory. preStoreAds is an AdParam-keyed overflow that takes ads trimmed off the stock when
 * enablePreStore is set. showingAds holds ads handed out by popAd until onAdClosed or a purge
 * removes them. pushStoreAd and pushAds add ads, order them and trim the excess, which is parked
 * or destroyed at a receipt price based on the cheapest ad left in stock. Whenever storeLock and
 * showLock are held together, storeLock is taken first.
 */
package com.cydelor.plutussdk.scene

import tracking.AnalyticsEvent
import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.loader.AdLoader
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

/**
 * enablePreStore decides whether ads trimmed off the stock are parked in preStoreAds or destroyed
 * at once; while it is false, takePreStoreAd always returns null.
 */
class AdCache(private val context: AdContext, private val enablePreStore: Boolean) {

    /**
     * pushStoreAd keeps this sorted by descending price, so index 0 is the best ad and the last
     * element is the cheapest; guarded by storeLock.
     */
    private val storeAds = mutableListOf<AdUnit>()       // 已加载完成的广告
    /**
     * Holds at most one ad per AdParam. Because it is a concurrent map, getPreStoreCount and
     * setAllMuted read it without storeLock.
     */
    private val preStoreAds = ConcurrentHashMap<AdParam, AdUnit>() // 已加载完成的广告

    /**
     * Enforced only when ads are pushed; lowering it does not trim the current stock until the
     * next pushStoreAd or pushAds.
     */
    private var maxInventory = 3

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private var lastShowEcpm = 0.0

    private val showingAds = mutableListOf<AdUnit>()  // 正在显示的广告，用于关闭时释放
    private val storeLock = Any()
    private val showLock = Any()

    fun setMaxInventory(inventory: Int) {
        maxInventory = inventory
    }

    /**
     * 清理过期广告, 移除无效广告
     */
    fun clearInvalidAds() = removeInvalidAds()

    /**
     * 清理无效广告
     */
    private fun removeInvalidAds(): Int {
        // Takes showLock inside this block through takeInvalidShowingAds, in the same
        // storeLock-then-showLock order as popAd.
        synchronized(storeLock) {
            // 1. remove unavailable adUnit from cache
            val removeAds = storeAds.filter { !it.isReady() }
            storeAds.removeAll(removeAds)
            // 2. try clear invalid ad from cache
            val allAds = mutableListOf<AdUnit>().apply {
                addAll(removeAds)
                addAll(takeInvalidShowingAds())
            }

            // Computed after the not-ready ads are removed, so receipts are based on the cheapest
            // ad still in stock; remaining prices [3.0, 1.2] give 1.2 and a receipt of 1.32.
            val minPrice = getMinPrice()
            // Not-ready ads that are still alive and not expired are only taken off the lists,
            // without being destroyed.
            allAds.forEach { ad ->
                if (!ad.isAlive()) {
                    Logger.warn(TAG, "clearInvalidAd, ad is dead, destroy, $ad")
                    ad.destroy()
                } else if (ad.isExpired()) {
                    Logger.warn(TAG, "clearInvalidAd, ad is exceed lifeTime, destroy, $ad")
                    val event =
                        AnalyticsEvent.create("expired_ad", "unitId", ad.unitId)
                    context.logEvent(event)
                    ad.destroyWithPrice(getBidReceiptPrice(minPrice))
                }
            }

            Logger.info(TAG, "clearInvalidAd, leftCount:${storeAds.size}")

            // This count is what isStoreEmpty, getInventoryCount and isStoreFull return or compare
            // when called with clear = true.
            return storeAds.size
        }
    }

    fun destroyAd(ad: AdUnit) {
        ad.destroy()
        Logger.info(TAG, ">>>ad is destroyed!, $ad")
    }

    /**
     * Returns a fresh list, so callers can change it without touching the cache; only ready ads
     * contribute their AdParam.
     */
    fun getStoreAdKeys(): MutableList<AdParam> {
        val keys = mutableListOf<AdParam>()
        synchronized(storeLock) {
            for (storeAd in storeAds) {
                if (storeAd.isReady()) {
                    Logger.debug(TAG, "[AdLoad] ad [${storeAd.unitId}] is already existed in storeAds")
                    keys.add(storeAd.adParam)
                }
            }
        }
        return keys
    }

    /**
     * Callers must hold storeLock; both call sites, pushStoreAd and pushAds, do.
     */
    private fun dropStoreAds() {
        val dropCount = max(0, storeAds.size - maxInventory) // 最大库存兼容

        if (dropCount <= 0) {
            return
        }

        Logger.verboseFormat(TAG,
            "====dropStoreAds, current:" + storeAds.size
                .toString() + ", dropCount: " + dropCount + ", maxInventory:" + maxInventory
        )

        // drop keeps everything after the first maxInventory entries, which are the cheapest when
        // the list is sorted; maxInventory 3 with prices [5, 4, 3, 2] drops [2].
        val dropList = storeAds.drop(maxInventory)
        storeAds.removeAll(dropList)

        // Read after the removal, so it is the cheapest ad kept: 3 in the example above, which
        // gives a receipt price of 3.3.
        val minPrice = getMinPrice()
        dropList.forEach { ad ->
            if (enablePreStore) {
                Logger.info(TAG, "====ad is dropped from StoreCache, push into preStoreCache, minPrice:$minPrice, $ad")

                // An ad already parked under the same key is destroyed, so it is not lost when it
                // is overwritten below.
                preStoreAds[ad.adParam]?.let {
                    Logger.error(TAG, "====warning!, ad has been existing in preStore! $ad")
                    it.destroyWithPrice(getBidReceiptPrice(minPrice))
                }

                preStoreAds[ad.adParam] = ad
            } else {
                Logger.info(TAG, "====destroy dropped ad, minPrice:$minPrice, $ad")
                ad.destroyWithPrice(getBidReceiptPrice(minPrice))
            }

        }
    }

    /**
     * Relies on storeAds being sorted descending; returns 0.01 when the stock is empty.
     */
    private fun getMinPrice(): Double {
        return if (storeAds.isNotEmpty()) {
            storeAds.last().price
        } else {
            0.01
        }
    }

    /**
     * Adds 10% of the price, but at least 0.01. So 2.0 gives 2.2, 0.05 gives 0.06, and the
     * empty-store value 0.01 gives 0.02.
     */
    fun getBidReceiptPrice(price: Double) : Double {
        val receiptPrice = price
        val updateReceiptPrice =  receiptPrice * 0.1
        val broPrice =  receiptPrice + updateReceiptPrice.coerceAtLeast(0.01)
        Logger.debug(TAG,"getBidReceiptPrice =" + broPrice)
        return broPrice
    }

    fun getLastShowEcpm(): Double {
        return lastShowEcpm
    }

    fun setLastShowEcpm(ecpm: Double) {
        Logger.debug(TAG,"setLastShowEcpm=" + ecpm)
        lastShowEcpm = ecpm
    }

    /**
     * Runs with storeLock already held by removeInvalidAds.
     */
    private fun takeInvalidShowingAds(): List<AdUnit> {
        synchronized(showLock) {
            val ads = showingAds.filter { !it.isReady() }
            showingAds.removeAll(ads)
            return ads
        }
    }

    fun getStoreMinPrice() : Double {
        synchronized(storeLock) {
            return getMinPrice()
        }
    }

    fun hasReadyAd(loadType: AdLoader.Type): Boolean {
        synchronized(storeLock) {
            return storeAds.any {
                val info = it.adParam
                info.loadType == loadType && it.isReady()
            }
        }
    }

    /**
     * With clear = true the purge runs first, so dead, expired or not-ready ads do not count as
     * stock.
     */
    fun isStoreEmpty(clear: Boolean): Boolean {
        if (clear) {
            return removeInvalidAds() == 0
        }

        synchronized(storeLock) {
            return storeAds.isEmpty()
        }
    }

    fun getInventoryCount(clear: Boolean = false): Int {
        if (clear) {
            return removeInvalidAds()
        }

        synchronized(storeLock) {
            return storeAds.size
        }
    }

    fun getPreStoreCount(): Int {
        return preStoreAds.size
    }

    /**
     * 库存是否已满
     */
    fun isStoreFull(clear: Boolean = false): Boolean {
        // Counts storeAds only; ads parked in preStoreAds never make the store full.
        if (clear) {
            return removeInvalidAds() >= maxInventory
        }

        synchronized(storeLock) {
            return storeAds.size >= maxInventory
        }
    }

    /**
     * Returns the size after trimming, which is at most maxInventory.
     */
    fun pushStoreAd(ad: AdUnit): Int {
        synchronized(storeLock) {
            Logger.debug(
                TAG, "==try pushAd to storeAds,current: " + storeAds.size.toString()
                        + ", maxInventory:" + maxInventory + ", " + ad
            )

            storeAds.add(ad)
            // Sorting before trimming makes dropStoreAds discard the lowest-priced ads, and that
            // may be the ad just added.
            storeAds.sortByDescending { it.price }

            // Once this AdParam is back in stock, its parked copy is removed from preStoreAds
            // without being destroyed.
            if (preStoreAds.containsKey(ad.adParam)) {
                Logger.debug(TAG, "==remove preStoreAds, " + ad.adParam)
                preStoreAds.remove(ad.adParam)
            }

            dropStoreAds()
            Logger.debug(
                TAG, "==after pushAd to storeAds,current: " + storeAds.size.toString()
                        + ", maxInventory:" + maxInventory + ", " + ad
            )
            return storeAds.size
        }
    }

    /**
     * With needSort = false the caller's order is kept, so trimming drops whatever sits at the
     * tail of that order.
     */
    fun pushAds(ads: List<AdUnit>, needSort: Boolean): Int {
        synchronized(storeLock) {
            storeAds.addAll(ads)

            if (needSort) {
                storeAds.sortByDescending { it.price }
            }

            dropStoreAds()
            return storeAds.size
        }
    }

    // 根据高价的topon来提供优先级
    fun takeToponBidWinner(): AdUnit? {
        // Unlike popAd, this leaves the chosen ad in the cache. A Topon ad in either pool triggers
        // a rebuild of both pools.
        synchronized(storeLock) {
            val list = mutableListOf<AdUnit>()
            val listAll = mutableListOf<AdUnit>()
            Logger.debug(TAG,">>>topon bidding, storeAds size, " + storeAds.size)
            Logger.debug(TAG,">>>topon bidding, preStoreAds size, " + preStoreAds.size)
            for (chlAdUnit in storeAds) {
                if (chlAdUnit.chlType == AdChannelType.Topon) {
                    Logger.debug(TAG,">>>topon bidding, storeAds has topon adUnit, " + chlAdUnit.unitId + ",chlType=" + chlAdUnit.chlType)
                    list.add(chlAdUnit)
                }
                Logger.debug(TAG,">>>topon bidding, add storeAd, " + chlAdUnit.unitId + ",chlType=" + chlAdUnit.chlType)
                listAll.add(chlAdUnit)
            }
            for (entry in preStoreAds) {
                if (entry.value.chlType == AdChannelType.Topon) {
                    Logger.debug(TAG,">>>topon bidding, preStoreAds has topon adUnit, " + entry.value.unitId + ",chlType=" + entry.value.chlType)
                    list.add(entry.value)
                }
                Logger.debug(TAG,">>>topon bidding, add preStoreAd, " + entry.value.unitId + ",chlType=" + entry.value.chlType)
                listAll.add(entry.value)
            }
            if (list.isEmpty()) {
                Logger.debug(TAG,">>>topon bidding, adCache do not has topon ad")
                // When there is no Topon ad, preStoreAds is ignored and the first stocked ad is
                // returned without being removed, or null if the stock is empty.
                return if (storeAds.isNotEmpty()) storeAds[0] else null
            }

            // 有topon
            val sortedAds = AdChlTopon.sortAds(listAll)
            val adUnit = sortedAds[0]

            // Both pools are emptied and refilled from the sorted merge. pushAds re-enters
            // storeLock (JVM monitors are reentrant), trims to maxInventory and parks or destroys
            // the rest, so parked ads can move back into stock.
            storeAds.clear()
            preStoreAds.clear()
            pushAds(sortedAds, false)

            return adUnit
        }

    }

    fun popAd(sceneId: String): AdUnit? {
        // Chooses the ad the same way as takeToponBidWinner, but removes it from the pools and
        // records it in showingAds so that onAdClosed or a purge can release it.
        synchronized(storeLock) {
            val storeAdUnits = mutableListOf<AdUnit>()
            val allAdUnits = mutableListOf<AdUnit>()
            Logger.debug(TAG,">>>topon bidding, storeAds size, " + storeAds.size)
            Logger.debug(TAG,">>>topon bidding, preStoreAds size, " + preStoreAds.size)
            for (chlAdUnit in storeAds) {
                if (chlAdUnit.chlType == AdChannelType.Topon) {
                    Logger.debug(TAG,">>>topon bidding, storeAds has topon adUnit, " + chlAdUnit.unitId + ",chlType=" + chlAdUnit.chlType)
                    storeAdUnits.add(chlAdUnit)
                }
                Logger.debug(TAG,">>>topon bidding, add storeAd, " + chlAdUnit.unitId + ",chlType=" + chlAdUnit.chlType)
                allAdUnits.add(chlAdUnit)
            }
            for (entry in preStoreAds) {
                if (entry.value.chlType == AdChannelType.Topon) {
                    Logger.debug(TAG,">>>topon bidding, preStoreAds has topon adUnit, " + entry.value.unitId + ",chlType=" + entry.value.chlType)
                    storeAdUnits.add(entry.value)
                }
                Logger.debug(TAG,">>>topon bidding, add preStoreAd, " + entry.value.unitId + ",chlType=" + entry.value.chlType)
                allAdUnits.add(entry.value)
            }
            var adUnit: AdUnit? = null
            if (storeAdUnits.isNotEmpty()) {
                // 有topon
                val sortedAds = AdChlTopon.sortAds(allAdUnits)
                adUnit = sortedAds[0]

                // Removing the winner before the refill keeps it from being stocked again or
                // parked.
                sortedAds.remove(adUnit)

                storeAds.clear()
                preStoreAds.clear()
                pushAds(sortedAds, false)
            } else {
                Logger.debug(TAG,">>>topon bidding, adCache do not has topon ad")
                if (storeAds.isNotEmpty()) {
                    // Without any Topon ad, the head of storeAds is taken, which is the highest
                    // price when sorted; preStoreAds is left untouched.
                    adUnit = storeAds.removeAt(0)
                }
            }
            if (adUnit != null) {
                // Nested inside storeLock, the same lock order used by removeInvalidAds.
                synchronized(showLock) {
                    Logger.verboseFormat(TAG, ">>>pop ad to show, cache to showingAds, $adUnit")
                    showingAds.add(adUnit!!)
                }
            }
            return adUnit
        }

    }

    fun takePreStoreAd(key: AdParam): AdUnit? {
        // The parked ad is removed as it is returned, so each parked ad is handed out at most
        // once; null when nothing is parked under the key.
        if (!enablePreStore) return null

        synchronized(storeLock) {
            return preStoreAds.remove(key)
        }
    }

    /**
     * Returns the first match when several showing ads share a unitId.
     */
    fun findShowingAd(unitId: String): AdUnit? {
        synchronized(showLock) {
            return showingAds.find {
                it.unitId == unitId
            }
        }
    }

    fun onAdClosed(ad: AdUnit) {
        synchronized(showLock) {
            Logger.info(
                TAG, ">>>ad is closed, remove to destroy; current: " + storeAds.size
                    .toString() + ", maxInventory:" + maxInventory + ", " + ad
            )
            // The ad is only removed from showingAds; it is not destroyed here.
            showingAds.remove(ad)
        }
    }

    /**
     * Stocked and showing ads are muted only if alive, while parked ads are muted without that
     * check.
     */
    fun setAllMuted(mute: Boolean) {
        synchronized(storeLock) {
            storeAds.forEach { if (it.isAlive()) it.setMuted(mute) }
        }
        synchronized(showLock) {
            showingAds.forEach { if (it.isAlive()) it.setMuted(mute) }
        }
        preStoreAds.forEach {
            it.value.setMuted(mute)
        }
    }

    companion object {
        private const val TAG = "[Plutus][AdCache]"
    }
}
