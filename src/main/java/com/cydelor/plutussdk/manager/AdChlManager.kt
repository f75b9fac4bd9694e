/*
 * Creates and holds one ad channel instance per channel type in a concurrent map, which getChannel
 * reads. updateChlAppIds decides which channels to create from the app id list, the init parameter
 * list and the enabled-channel config, then creates them inside a launched coroutine. When Topon
 * is to be created alongside Admob or AdManager, its creation is deferred until those channels
 * report init through their callbacks. A shared counter tracks those reports, and a polling wait
 * bounded to 60 seconds supplies a fallback.
 */
package com.cydelor.plutussdk.manager

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.chlImpl.AdChlNoneChannel
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.concurrence.awaitResult
import com.cydelor.plutussdk.config.AdAppIdBean
import com.cydelor.plutussdk.config.AdChannelInitParams
import mapper.ChannelTypeMapper
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay

/**
 * 广告渠道管理器
 * 只负责创建广告渠道
 */
class AdChlManager(private val context: AdContext) {

    companion object {
        private const val TAG = "[Plutus]AdChlManager"
    }

    /**
     * 广告渠道实例
     */
    private val channelMap = ConcurrentHashMap<AdChannelType, AdChannel>()

    /**
     * 获取广告渠道
     */
    fun getChannel(type: AdChannelType): AdChannel {
        // An unknown type gets a new AdChlNoneChannel on every call. It is never stored in
        // channelMap.
        return channelMap[type] ?: AdChlNoneChannel(context, object : AdChannel.Listener {})
    }

    /**
     * Checks the predicate, then sleeps about one second per round until it returns true or the
     * measured elapsed time reaches timeout. The returned value is elapsed wall time, not a count;
     * it is 0 if the predicate is already true on entry.
     */
    private suspend fun waitTime(timeout: Long, execute: () -> Boolean): Long {
        var waitTime = 0L
        while (! execute() && waitTime < timeout) {
            val startTime = System.currentTimeMillis()
            delay(1000)
            val endTime = System.currentTimeMillis()
            waitTime += endTime - startTime
        }
        return waitTime
    }


    /**
     * Runs the polling loop through context.async and suspends on awaitResult. The returned time
     * is read back from the captured variable that the async block assigned.
     */
    private suspend fun waitTimeout(timeout: Long, execute: () -> Boolean): Long {
        var waitTime = 0L
        context.async {
            waitTime =  waitTime(timeout, execute)
            waitTime
        }.awaitResult()
        return waitTime
    }

    /**
     * 更新广告渠道
     */
    suspend fun updateChlAppIds(appIds: List<AdAppIdBean>, adChannelInitParamList: List<AdChannelInitParams>) {
        Logger.debug(TAG, "updateChlAppIds adChannelInitParamList=$adChannelInitParamList")
        Logger.debug(TAG, "updateChlAppIds appIds=$appIds")
        // Kept as a reassignable var because, when Topon is deferred, the list is replaced by a
        // filtered copy without the Topon entry.
        var newAppIds = appIds as MutableList<AdAppIdBean>
        val toponAppId = newAppIds.find { it.channelType == AdChannelType.Topon.value }
        // Each channel counts as requested only if it appears in appIds, is enabled in the channel
        // config and has a non-null platformAppId in adChannelInitParamList.
        val initWithAppState = (toponAppId != null
                && context.channelConfig().enabledChannels.contains(AdChannelType.Topon)
                && adChannelInitParamList.find { it.channel == AdChannelType.Topon.value }?.platformAppId != null)

        val initWithAdmobAppState = (newAppIds.find { it.channelType == AdChannelType.Admob.value } != null
                && context.channelConfig().enabledChannels.contains(AdChannelType.Admob)
                && adChannelInitParamList.find { it.channel == AdChannelType.Admob.value }?.platformAppId != null)

        val initWithAdManagerState = (newAppIds.find { it.channelType == AdChannelType.AdManager.value } != null
                && context.channelConfig().enabledChannels.contains(AdChannelType.AdManager)
                && adChannelInitParamList.find { it.channel == AdChannelType.AdManager.value }?.platformAppId != null)

        // Set only when Topon has been removed from the list. The Topon creation points below
        // depend on this flag.
        var removeToponInitWithAd = false
        if (initWithAppState && (initWithAdmobAppState || initWithAdManagerState)) {
            newAppIds = newAppIds.filter { it.channelType != AdChannelType.Topon.value } as MutableList<AdAppIdBean>
            removeToponInitWithAd = true
        }
        // ConcurrentHashMap.keys is a live view of the map. A type created earlier in the loop is
        // therefore seen as present, so a duplicate entry for the same type is skipped.
        val channelKeys = channelMap.keys
        // Counts how many of Admob and AdManager Topon must wait for. If all three are requested,
        // the count is 2.
        var waitCount = 0
        if (initWithAppState && initWithAdmobAppState) {
            waitCount ++
        }
        if (initWithAppState && initWithAdManagerState) {
            waitCount ++
        }
        context.launch {
            newAppIds.forEach { appId ->
                val chlType = ChannelTypeMapper.toChannelType(appId.channelType)
                val platformAppId =
                    adChannelInitParamList.find { it.channel == appId.channelType }?.platformAppId
                Logger.debug(TAG, "updateChlAppIds chlType=$chlType platformAppId=$platformAppId")
                // Types already in the map, disabled types and types without a platformAppId are
                // skipped. Skipping Admob here means no callback ever decrements waitCount for it.
                if (!channelKeys.contains(chlType)
                    && context.channelConfig().enabledChannels.contains(chlType)
                    && platformAppId != null
                ) {
                    delay(50L)
                    Logger.debug(TAG, "updateChlAppIds init $chlType")
                    // In deferred mode, every created channel gets the counting callback. Only
                    // Admob and AdManager results change waitCount.
                    if (removeToponInitWithAd) {
                        channelMap[chlType] = AdChannel.createChannel(
                            context, chlType, platformAppId, appId.erpChannel, appId.adSlotId,
                            initCallback = object : AdChannel.InitCallback {
                                override fun onInit(success: Boolean, adChannelType: AdChannelType) {
                                    if ((initWithAdmobAppState && adChannelType.value == AdChannelType.Admob.value)
                                        || (initWithAdManagerState && adChannelType.value == AdChannelType.AdManager.value)) {
                                        // Decrements whether success is true or false. A failed
                                        // init still releases Topon.
                                        waitCount --
                                    }
                                    // Example: the count starts at 2, Admob reports and leaves 1,
                                    // then AdManager reports and leaves 0. Topon is created right
                                    // away, and waitCount becomes -1. The -1 stops a later
                                    // callback from creating Topon again and ends the polling
                                    // wait.
                                    if (waitCount == 0) {
                                        waitCount --
                                        val toponChlType = AdChannelType.Topon
                                        val toponPlatformAppId =
                                            adChannelInitParamList.find { it.channel == AdChannelType.Topon.value }?.platformAppId!!
                                        channelMap[toponChlType] = AdChannel.createChannel(
                                            context, toponChlType, toponPlatformAppId,
                                            toponAppId!!.erpChannel, toponAppId.adSlotId,
                                            initCallback = object : AdChannel.InitCallback {
                                                override fun onInit(success: Boolean, adChannelType: AdChannelType) {
                                                    Logger.debug(TAG, "updateChlAppIds init topon success=$success")
                                                }
                                            })
                                    }
                                }
                            })
                    } else {
                        channelMap[chlType] = AdChannel.createChannel(context, chlType, platformAppId, appId.erpChannel, appId.adSlotId, initCallback = object : AdChannel.InitCallback {
                            override fun onInit(success: Boolean, adChannelType: AdChannelType) {

                            }
                        })
                    }
                }
            }
            Logger.debug(TAG, "updateChlAppIds init waitCount=$waitCount")
            // Polls once a second for up to 60 seconds for the -1 that marks Topon as created. If
            // nothing is deferred, waitCount stays 0 and the full timeout elapses.
            waitTimeout(60 * 1000L) {
                waitCount == -1
            }
            Logger.debug(TAG, "updateChlAppIds init timeout waitCount=$waitCount")
            // waitCount > 0 means at least one awaited Admob or AdManager callback has not arrived
            // within the timeout. In that case Topon is created here as a fallback.
            if (initWithAppState && (initWithAdmobAppState || initWithAdManagerState) && waitCount > 0 && removeToponInitWithAd) {
                val chlType = AdChannelType.Topon
                val platformAppId =
                    adChannelInitParamList.find { it.channel == AdChannelType.Topon.value }?.platformAppId!!
                channelMap[chlType] = AdChannel.createChannel(
                    context, chlType, platformAppId, toponAppId!!.erpChannel, toponAppId.adSlotId,
                    initCallback = object : AdChannel.InitCallback {
                        override fun onInit(success: Boolean, adChannelType: AdChannelType) {
                            Logger.debug(TAG, "updateChlAppIds init topon timeout success=$success")
                        }
                    })
            }

        }
    }

}
