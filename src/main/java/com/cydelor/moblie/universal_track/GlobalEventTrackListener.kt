package com.cydelor.moblie.universal_track

import com.cydelor.moblie.universal_track.bean.EventData

/**
 * Told of every event the tracker hands on, with the tag of its channel.
 */
interface GlobalEventTrackListener {
    fun onTrackEvent(eventChannelTag: String, eventData: EventData)
}
