package com.cydelor.iaa.sdk.database

/** One stored app event: its name, its params as lowercased JSON text, and when it was stored. */
class EventRecord {
    var id: Long = 0
    var eventName: String? = null
    var params: String? = null
    var time: Long = System.currentTimeMillis()

    override fun toString(): String = "EventRecord(id=$id, eventName=$eventName, params=$params, time=$time)"
}
