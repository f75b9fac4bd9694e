/*
 * Copies a string map into the Bundle of a custom event and reports it through the shared
 * UniversalTracker's Firebase channel.
 */
package com.cydelor.ai.util

import android.os.Bundle
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CustomEventData
import com.cydelor.moblie.universal_track.bean.EventData
import java.util.HashMap

class EventTracker {
    companion object {
        fun trackEvent(eventKey: String?, map: HashMap<String, String?>?) {
//            自定义事件数据存储
            val eventData: EventData = CustomEventData()
            eventData.eventKey = eventKey
            eventData.eventData = Bundle()
            // A null or empty map still reports the event, with an empty Bundle, and null values
            // are stored as null strings.
            if (!map.isNullOrEmpty()) {
                for (key in map.keys) {
                    eventData.eventData!!.putString(key, map.get(key))
                }
            }
//            自定义事件上报
            UniversalTracker.getInstance().trackFireBaseEvent(eventData)
        }
    }
}
