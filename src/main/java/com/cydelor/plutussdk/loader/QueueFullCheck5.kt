/*
 * Returns true when at least one queued unit exists for each param in the supplied list.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import java.util.concurrent.ConcurrentLinkedQueue

internal class QueueFullCheck5(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: List<AdParam>
) : Function0<Boolean> {
    /**
     * For example, with 6 params this stays false until the sixth unit is added to the queue.
     */
    override fun invoke(): Boolean = queue.size >= units.size
}
