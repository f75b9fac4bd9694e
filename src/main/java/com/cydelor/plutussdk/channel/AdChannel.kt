package com.cydelor.plutussdk.channel

import com.cydelor.common.utils.Logger
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdManager
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import com.cydelor.plutussdk.channel.chlImpl.AdChlNoneChannel
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.channel.chlImpl.AdChlTradplus
import com.cydelor.plutussdk.channel.unitImpl.AdFailureUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * One ad network. It is initialised once ([initialize]) and then loads one ad per [load] call,
 * answering with a unit or an AdFailureUnit through AdCallbacks.
 */
abstract class AdChannel(
    val adContext: AdContext,
    val appId: String,
    val erpChannel: String,
    val adSlotId: Int,
    val type: AdChannelType,
    val listener: Listener?,
) {
    enum class InitStatus { Success, Failure }

    /** Told about a channel's state; every method is optional. */
    interface Listener {
        fun onInitialized(type: AdChannelType, success: Boolean) {}
    }

    /**
     * What a network loader hands its success callback: the loaded ad's holder. It is done once
     * the network answered, with an ad or an error (a channel waits on it with a time-out).
     */
    open class AdChannelEvent {
        @Volatile
        var done = false

        fun isDone(): Boolean = done
    }

    interface InitCallback {
        fun onInit(success: Boolean, adChannelType: AdChannelType)
    }

    @Volatile
    var initStatus: InitStatus? = null
        private set

    abstract fun initialize(cb: CancellableContinuation<InitStatus>)

    /** Routes by the ad type the channel serves for this request. */
    fun load(param: AdParam, cb: (AdUnit) -> Unit) {
        when (param.adType) {
            AdType.BA, AdType.MREC -> if (param.slotAdType == AdType.MREC) loadAdMREC(param, cb) else loadAdBA(param, cb)
            AdType.IS -> loadAdIS(param, cb)
            AdType.RW, AdType.RWIS -> loadAdRW(param, cb)
            AdType.SP -> loadAdSP(param, cb)
            AdType.NA -> if (param.slotAdType == AdType.SP) loadAdSP(param, cb) else loadAdNA(param, cb)
            else -> loadAd(param, cb)
        }
    }

    open fun loadAdBA(param: AdParam, cb: (AdUnit) -> Unit) = AdCallbacks.deliver(cb, unsupportedAdUnit())
    /** An MREC slot: a 300x250 banner (the param's ViewSize) unless the channel has its own. */
    open fun loadAdMREC(param: AdParam, cb: (AdUnit) -> Unit) = loadAdBA(param, cb)
    open fun loadAdIS(param: AdParam, cb: (AdUnit) -> Unit) = AdCallbacks.deliver(cb, unsupportedAdUnit())
    open fun loadAdNA(param: AdParam, cb: (AdUnit) -> Unit) = AdCallbacks.deliver(cb, unsupportedAdUnit())
    open fun loadAdRW(param: AdParam, cb: (AdUnit) -> Unit) = AdCallbacks.deliver(cb, unsupportedAdUnit())
    open fun loadAdSP(param: AdParam, cb: (AdUnit) -> Unit) = AdCallbacks.deliver(cb, unsupportedAdUnit())
    open fun loadAd(param: AdParam, cb: (AdUnit) -> Unit) = AdCallbacks.deliver(cb, unsupportedAdUnit())

    fun unsupportedAdUnit(): AdUnit = AdFailureUnit(adContext, -2, "ad type not supported by $type")

    companion object {
        private const val TAG = "[Plutus]AdChannel"

        /** Creates the channel of [type] and starts its init; init's end goes to [initCallback]. */
        fun createChannel(
            context: AdContext, type: AdChannelType, platformAppId: String, erpChannel: String, adSlotId: Int,
            initCallback: InitCallback,
        ): AdChannel {
            val listener = object : Listener {}
            val channel = when (type) {
                AdChannelType.Tradplus -> AdChlTradplus(context, platformAppId, erpChannel, adSlotId, listener)
                AdChannelType.Admob -> AdChlAdmob(context, platformAppId, erpChannel, adSlotId, listener)
                AdChannelType.AdManager -> AdChlAdManager(context, platformAppId, erpChannel, adSlotId, listener)
                AdChannelType.Topon -> AdChlTopon(context, platformAppId, erpChannel, adSlotId, listener)
                else -> AdChlNoneChannel(context, listener)
            }
            context.launch {
                val status = suspendCancellableCoroutine { channel.initialize(it) }
                channel.initStatus = status
                Logger.debug(TAG, "channel $type init: $status")
                initCallback.onInit(status == InitStatus.Success, type)
            }
            return channel
        }
    }
}
