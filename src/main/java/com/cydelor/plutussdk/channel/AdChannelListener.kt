package com.cydelor.plutussdk.channel

/** Told when a loader round of a slot ends. */
interface AdChannelListener {
    fun onLoadFinished(slotId: Int, success: Boolean)
}
