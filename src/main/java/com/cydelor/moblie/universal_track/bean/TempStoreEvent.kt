package com.cydelor.moblie.universal_track.bean

/**
 * An event held back until the tracker or the event process is ready.
 */
data class TempStoreEvent(
    val eventChannelTag: String?,
    val eventData: EventData?
)
