package com.cydelor.moblie.universal_track.trackchannel

import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData

/**
 * Hands events and commands to one analytics service.
 */
interface ITrackChannel {
    fun trackEvent(eventData: EventData)

    fun exeCommend(commendData: CommendData)
}
