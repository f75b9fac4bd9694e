/*
 * Keeps the channels of the current process in a map from tag to channel and routes events and
 * commands to them. init stores the error listener and builds the channels from the config.
 * updateConfig rebuilds the whole map, so a channel that is absent from a new config is dropped. A
 * failure while building or calling a channel is caught, logged and passed to the listener, so the
 * other channels still build and receive their calls.
 */
package com.cydelor.moblie.universal_track

import com.cydelor.common.utils.ProcessUtil
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData
import com.cydelor.moblie.universal_track.trackchannel.ITrackChannel
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the channels of this process and hands events to them by tag. In multi-process mode the
 * channels live in the event process only; the main process holds none and sends events there.
 */
class EventRouter private constructor() {

    /**
     * A concurrent map, so trackEvent and exeCommend look up channels without a lock while
     * updateConfig rebuilds the map under synchronized.
     */
    private val channels = ConcurrentHashMap<String, ITrackChannel>()

    private var channelErrorListener: ((String, Throwable) -> Unit)? = null

    /**
     * channelErrorListener hears of a channel that fails to build or to send; null only logs it.
     */
    fun init(universalConfig: UniversalConfig, channelErrorListener: ((String, Throwable) -> Unit)?) {
        this.channelErrorListener = channelErrorListener
        updateConfig(universalConfig)
    }

    @Synchronized
    fun updateConfig(universalConfig: UniversalConfig) {
        // Cleared first, so a non-event process in multi-process mode ends with no channels.
        // Between the clear and the refill, calls for any tag find no channel and return without
        // doing anything.
        channels.clear()
        if (universalConfig.isMultiProcess && !isEventProcess(universalConfig)) {
            return
        }
        // A null config entry is skipped, and its tag has no channel.
        universalConfig.channelInitConfig?.forEach { (tag, config) ->
            if (config != null) {
                try {
                    channels[tag] = config.createChannel()
                } catch (t: Throwable) {
                    onChannelError(tag, t)
                }
            }
        }
    }

    private fun isEventProcess(universalConfig: UniversalConfig): Boolean {
        val application = universalConfig.application ?: return false
        // A missing application or process name counts as not the event process, so in
        // multi-process mode that process holds no channels.
        return ProcessUtil.getProcessName(application)?.endsWith(":event") == true
    }

    fun hasChannel(eventChannelTag: String): Boolean {
        return channels.containsKey(eventChannelTag)
    }

    fun trackEvent(eventChannelTag: String, eventData: EventData) {
        // An unknown tag is ignored without logging.
        val channel = channels[eventChannelTag] ?: return
        try {
            channel.trackEvent(eventData)
        } catch (t: Throwable) {
            onChannelError(eventChannelTag, t)
        }
    }

    fun exeCommend(commendChannelTag: String, commendData: CommendData) {
        val channel = channels[commendChannelTag] ?: return
        try {
            channel.exeCommend(commendData)
        } catch (t: Throwable) {
            onChannelError(commendChannelTag, t)
        }
    }

    private fun onChannelError(tag: String, t: Throwable) {
        UniversalTrackLogger.logError("EventRouter", "channel $tag failed: ${t.message}")
        channelErrorListener?.invoke(tag, t)
    }

    companion object {
        /**
         * Created eagerly, and the same instance is shared by the whole process.
         */
        private val instance = EventRouter()

        fun getInstance(): EventRouter = instance
    }
}
