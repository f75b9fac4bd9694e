package com.cydelor.moblie.universal_track.trackchannel.config

import com.cydelor.moblie.universal_track.trackchannel.ITrackChannel

/**
 * Set-up of one channel: EventRouter calls it in the process that sends the channel's events.
 */
fun interface ITrackConfig {
    fun createChannel(): ITrackChannel
}
