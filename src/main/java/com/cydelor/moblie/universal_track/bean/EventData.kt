package com.cydelor.moblie.universal_track.bean

/**
 * One tracking event: its name and its parameters.
 */
open class EventData {
    var eventKey: String? = null

    var eventData: android.os.Bundle? = null

    override fun toString(): String {
        return "${javaClass.simpleName}(eventKey=$eventKey, eventData=$eventData)"
    }
}
