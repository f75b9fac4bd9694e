/*
 * Turns one AdSlotBean into the slot's settings plus three channel lists when it is built: online
 * entries that allow concurrent loading, backup entries and bid entries. A channel is kept only if
 * its type maps to something other than None and appears in the config's supported channels.
 * Online and backup lists end up sorted by descending ecpm, and backup entries get levels from 2
 * upward.
 */
package com.cydelor.plutussdk.scene

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.config.AdEcpmBean
import com.cydelor.plutussdk.config.AdSlotBean
import mapper.AdTypeMapper
import mapper.ChannelTypeMapper

class AdSlotInfo(private val context: AdContext, val adType: AdType, val adTypeLevel: Int, slotBean: AdSlotBean) {
    val slotId = slotBean.slotId
    private val slotName = slotBean.slotName
    val groupType = slotBean.groupType
    private val appName = slotBean.appName
    val inventory = slotBean.inventory
    val maxConcurrent = slotBean.maxConcurrent
    private val timeOut = slotBean.timeOut
    val retryTime = slotBean.retryTime
    val retryCount = slotBean.retryCount
    val displayInterval = slotBean.displayInterval

    val bidList = ArrayList<AdChlInfo>()
    val onlineList = ArrayList<AdChlInfo>()
    val backupList = ArrayList<AdChlInfo>()

    /**
     * Must stay below the list declarations, because property initializers run in order and
     * loadChannels needs bidList, onlineList and backupList to exist.
     */
    init {
        loadChannels(slotBean)
    }

    private fun loadChannels(bean: AdSlotBean) {
        val tmpChannels = bean.channels
        for (channelBean in tmpChannels) {
            val chlType = ChannelTypeMapper.toChannelType(channelBean.channelType)
            val supported = context.config.supportedChannels.contains(chlType)
            if (chlType != AdChannelType.None && supported) {
                for (ecpm in channelBean.ecpmList) {
                    val chlInfo = buildChlInfo(chlType, ecpm)
                    // Any value other than 1, including 0, puts the entry in the backup list.
                    if (chlInfo.ifConcurrency == 1) {
                        onlineList.add(chlInfo)
                    } else {
                        backupList.add(chlInfo)
                    }
                }
            } else {
                Logger.warn(TAG, "inValid channel type: ${chlType.value}")
            }
        }

        // bid
        for (channel in bean.bidChannels) {
            // Empty bid channels are skipped without a warning; for the others only the first ecpm
            // entry is used.
            if (channel.ecpmList.isEmpty()) {
                continue
            }

            val chlType = ChannelTypeMapper.toChannelType(channel.channelType)
            val supported = context.config.supportedChannels.contains(chlType)
            if (chlType != AdChannelType.None && supported) {
                val chlInfo = buildChlInfo(chlType, channel.ecpmList[0])
                bidList.add(chlInfo)
            } else {
                Logger.warn(TAG, "inValid bid channel type: ${chlType.value}")
            }
        }

        onlineList.sortByDescending { it.ecpmValue }
        backupList.sortByDescending { it.ecpmValue }

        // Level follows rank: backup ecpms [1.5, 0.8] get levels 2 and 3, leaving level 1 to
        // online entries.
        for (index in backupList.withIndex()) {
            index.value.level = index.index + 2
        }
    }

    private fun buildChlInfo(chlType: AdChannelType, channel: AdEcpmBean): AdChlInfo {
        // A channel ad type that maps to NONE falls back to the slot's adType.
        val chlAdType = AdTypeMapper.toAdType(channel.adType)

        return AdChlInfo(
            slotId,
            chlType,
            adType,
            if (chlAdType == AdType.NONE) adType else chlAdType,
            channel.adUnitId,
            channel.value,
            channel.ifConcurrency
        )
    }

    companion object {
        private const val TAG = "[Plutus]AdSlotInfo"
    }
}
