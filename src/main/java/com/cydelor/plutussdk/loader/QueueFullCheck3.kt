/*
 * Predicate that becomes true once every requested param has a unit in the shared queue.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import java.util.concurrent.ConcurrentLinkedQueue

internal class QueueFullCheck3(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: List<AdParam>
) : Function0<Boolean> {
    /**
     * The size comparison uses >=, so extra queued units still count as done. For example, 4 units
     * against 3 params is true.
     */
    override fun invoke(): Boolean = queue.size >= units.size
}
