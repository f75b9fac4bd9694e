package com.cydelor.moblie.universal_track.bean

/**
 * An event whose name and Bundle the caller fills in itself.
 */
class CustomEventData : EventData()
