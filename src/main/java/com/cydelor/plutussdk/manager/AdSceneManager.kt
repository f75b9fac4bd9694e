/*
 * Keeps the live ad slots and scenes built from configuration updates, and answers scene lookups,
 * revenue ranking and showing-state queries. loadInfo starts channel app-id loading in a
 * coroutine, then applies slots before scenes, because a scene is only built for a slot id already
 * in slotMap. slotMap entries persist across updates, while sceneMap is replaced as a whole. When
 * the app returns to the foreground, idle slots whose status is 0 are reloaded in priority order.
 */
package com.cydelor.plutussdk.manager

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.config.AdDisplayConfig
import com.cydelor.plutussdk.config.AdSceneBean
import com.cydelor.plutussdk.config.AdSlotBean
import com.cydelor.plutussdk.scene.AdScene
import com.cydelor.plutussdk.scene.AdSceneImpl
import com.cydelor.plutussdk.scene.AdSceneNone
import com.cydelor.plutussdk.scene.AdSlot
import com.cydelor.plutussdk.scene.AdSlotInfo
import com.cydelor.plutussdk.scene.MaxRevenueAdInfo
import mapper.AdTypeMapper
import tracking.AnalyticsEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay

internal class AdSceneManager(private val context: AdContext) {

    private val sceneMap: ConcurrentHashMap<String, AdScene> = ConcurrentHashMap()
    /**
     * Keyed by slotId. Entries are never removed here, so a slot id dropped from the config keeps
     * its AdSlot.
     */
    private val slotMap: ConcurrentHashMap<Int, AdSlot> = ConcurrentHashMap()
    private val channelManager: AdChlManager = AdChlManager(context)

    fun loadInfo(info: AdConfigUpdate) {
        // This runs asynchronously, so applyConfig may build slots before the channel app ids are
        // updated.
        context.launchInScope { loadChannels(info) }
        applyConfig(info)
    }

    private fun clearInvalidAdsAndReLoad() {
        // Idle slots with status 0 are reloaded in groups of two, 5 seconds apart.
        Logger.error(LOG_TAG, "AppToForeground, clearInvalidAds and reload")
        val reloadList = mutableListOf<AdSlot>()
        slotMap.values.forEach slotAction@{ slot ->
            if (slot.isBusy()) return@slotAction
            if (slot.status == 0) {
                reloadList.add(slot)
                val event = AnalyticsEvent.create("ad_foreground_expired", "placementId", slot.placementId.toString())
                context.trackEvent(event)
                Logger.error(LOG_TAG, "adSlot ${slot.placementId} expiry, need reLoad")
            }
        }
        if (reloadList.isEmpty()) {
            Logger.error(LOG_TAG, "AppToForeground, clearInvalidAds, no slot need reload")
            return
        }
        // Sorted by ascending priority value. For example, priorities 3,1,2,5,4 become the groups
        // [1,2], [3,4] and [5], which start at 0 s, 5 s and 10 s.
        reloadList.sortWith(compareBy { it.priority })
        val group = reloadList.chunked(2)
        context.launchInScope {
            group.forEachIndexed { index, adSlots ->
                delay(if (index == 0) 0L else 5_000)
                adSlots.forEach { it.reloadAd() }
            }
        }
    }

    private suspend fun loadChannels(info: AdConfigUpdate) {
        // An update that only changes scenes leaves the channel app ids untouched.
        if (info.slotUpdate) {
            channelManager.updateChlAppIds(info.appIdBeans, info.adChannelInitParamList)
        }
    }

    private fun applyConfig(info: AdConfigUpdate) {
        applySlots(info)
        applyScenes(info)
    }

    private fun applySlots(info: AdConfigUpdate) {
        if (!info.slotUpdate) return

        fun getSceneAdSlot(slotBeans: List<AdSlotBean>, adDisplayConfig: AdDisplayConfig) {
            slotBeans.forEach {
                val adType = AdTypeMapper.toAdType(it.adType)
                // Beans whose type maps to NONE are skipped; when config.isDebug is false, each
                // one is also reported as an exception.
                if (adType == AdType.NONE) {
                    Logger.error(LOG_TAG, "invalid adSlot info, id: ${it.slotId}")
                    if (!context.config.isDebug) {
                        context.reportException("PlutusException: placement type is null.")
                    }
                } else {
                    // An existing AdSlot is reused for the id, so later updates call addSlotInfo
                    // on the same slot instance.
                    val slot =
                        slotMap[it.slotId] ?: AdSlot(context, channelManager, adDisplayConfig).also { adSlot ->
                            slotMap[it.slotId] = adSlot
                        }
                    // Falls back to 5 when maxConcurrentMap has no entry for this type.
                    val maxConcurrent = context.config.maxConcurrentMap[adType] ?: 5
                    slot.addSlotInfo(AdSlotInfo(context, adType, maxConcurrent, it))
                }
            }
        }

        getSceneAdSlot(info.slotBeans, info.adDisplayConfig)
    }

    private fun applyScenes(info: AdConfigUpdate) {
        // Slot updates also rebuild the scenes, since each AdSceneImpl is built around a slot
        // taken from slotMap.
        val needUpdate = info.sceneUpdate || info.slotUpdate
        if (!needUpdate) return

        fun getSceneInfo(sceneBeans: List<AdSceneBean>): Map<String, AdScene> {
            val scenes = HashMap<String, AdScene>()
            sceneBeans.forEach {
                // Scenes whose slotId is not in slotMap are dropped. The last argument is true for
                // any status other than 0.
                slotMap[it.slotId]?.let { slot ->
                    scenes[it.sceneId] = AdSceneImpl(context, it.sceneId, slot, it.status != 0)
                }
            }
            return scenes
        }

        val sceneHolder = getSceneInfo(info.sceneBeans)
        // Scenes missing from the new beans disappear from lookups.
        sceneMap.clear()
        sceneMap.putAll(sceneHolder)
    }

    /**
     * Never returns null; an unknown id gets a new AdSceneNone on every call.
     */
    fun getScene(sceneId: String): AdScene = sceneMap[sceneId] ?: AdSceneNone(context, sceneId)

    fun getMaxRevenueAds(sceneIds: List<String>): List<MaxRevenueAdInfo> {
        val revenueAdList = ArrayList<MaxRevenueAdInfo>()
        val adUnits = ArrayList<AdUnit>()
        val hashMapScene = HashMap<String, AdUnit>()
        for (sceneId in sceneIds) {
            val scene = sceneMap[sceneId]
            // Only scenes that are open and ready, and that yield an AdUnit, take part in the
            // ranking.
            if (scene == null || !scene.isOpen || !scene.isReady()) {
                Logger.debug(
                    "getMaxRevenueAdInfo",
                    "scene is null or !scene.isOpen or !scene.isReady() sceneId=$sceneId",
                )
                continue
            }
            scene.getAdUnit()?.let { adUnits.add(it); hashMapScene[sceneId] = it }
                ?: Logger.debug("getMaxRevenueAdInfo", "adUnit is null sceneId=$sceneId")
        }
        if (adUnits.isEmpty()) return revenueAdList
        Logger.debug(LOG_TAG, "getMaxRevenueAdInfo before sortAdPriceList $adUnits")
        val sortedAdUnits: List<AdUnit> = AdChlTopon.sortAdPriceList(adUnits)
        Logger.debug(LOG_TAG, "getMaxRevenueAdInfo after sortAdPriceList $sortedAdUnits")

        // distinct keeps a unit from being matched twice. A unit shared by several scenes still
        // yields one entry per scene: scenes A and B on unit U give two rows at U's sorted
        // position.
        for (sortAdUnit in sortedAdUnits.distinct()) {
            for (entry in hashMapScene.entries) {
                if (entry.value == sortAdUnit) {
                    sceneMap[entry.key]?.let {
                        val info = MaxRevenueAdInfo(
                            entry.key,
                            it.priority,
                            it.adType,
                            sortAdUnit.chlType,
                            sortAdUnit.unitId,
                            sortAdUnit.networkName ?: "",
                            sortAdUnit.price,
                            sortAdUnit.revenue,
                        )
                        revenueAdList.add(info)
                    }
                }
            }
        }
        return revenueAdList
    }

    fun hasShowingAd(adType: AdType): Boolean {
        var hasShowing = false
        sceneMap.values.filter { it.adType == adType }.forEach {
            Logger.debug(LOG_TAG, " ${it.priority} hasShowingAd ${it.isShowing()}")
            // Every scene of the type is checked without stopping early, so each one logs its
            // state.
            if (it.isShowing()) {
                hasShowing = true
            }
        }
        return hasShowing
    }

    fun reset() {
    }

    companion object {
        private const val LOG_TAG = "[Plutus]AdSceneManager"
    }

    /**
     * Only the change to foreground (isBackground false) triggers the expiry reload; going to the
     * background does nothing.
     */
    fun onForegroundChanged(isBackground: Boolean) {
        if (isBackground) {
            return
        }
        clearInvalidAdsAndReLoad()
    }
}
