package com.cydelor.plutussdk.config

/*
 * Beans of the ad config that AdConfigApi answers. Every value has a default so Gson keeps the
 * defaults of fields the server leaves out.
 */

/** The reply of the ad-config server: code 200 with data, or an error code and message. */
class AdResponse(
    val code: Int = 0,
    val message: String? = null,
    val data: AdConfigBean? = null,
)

class AdConfigBean(
    val displayConfig: AdDisplayConfig = AdDisplayConfig(),
    val channelInitParams: List<AdChannelInitParams> = emptyList(),
    val appIds: List<AdAppIdBean> = emptyList(),
    val slots: List<AdSlotBean> = emptyList(),
    val scenes: List<AdSceneBean> = emptyList(),
)

/** How often full-screen ads may show: at least [interval] ms apart. */
class AdDisplayConfig(val interval: Long = 0L)

/** The network's own app id for a channel. */
class AdChannelInitParams(val channel: Int = 0, val platformAppId: String? = null) {
    override fun toString(): String = "AdChannelInitParams(channel=$channel, platformAppId=$platformAppId)"
}

class AdAppIdBean(val channelType: Int = 0, val erpChannel: String = "", val adSlotId: Int = 0) {
    override fun toString(): String = "AdAppIdBean(channelType=$channelType, erpChannel=$erpChannel)"
}

/** A slot: one ad type, its waterfall (channels) and bidding channels. */
class AdSlotBean(
    val slotId: Int = 0,
    val slotName: String = "",
    val groupType: Int = 0,
    val appName: String = "",
    val adType: String = "",
    val inventory: Int = 1,
    val maxConcurrent: Int = 2,
    val timeOut: Long = 30_000L,
    val retryTime: Long = 0L,
    val retryCount: Int = 0,
    val displayInterval: Long = 0L,
    val channels: List<AdChannelBean> = emptyList(),
    val bidChannels: List<AdChannelBean> = emptyList(),
)

class AdChannelBean(val channelType: Int = 0, val ecpmList: List<AdEcpmBean> = emptyList())

/** One ad unit of a channel with its floor price; ifConcurrency 1 loads it with the online ones. */
class AdEcpmBean(
    val adUnitId: String = "",
    val value: Double = 0.0,
    val ifConcurrency: Int = 1,
    val adType: String? = null,
)

/** A scene (what the screens ask for by id) on a slot; status 0 turns it off. */
class AdSceneBean(val sceneId: String = "", val slotId: Int = 0, val status: Int = 1)
