/*
 * Completion check: true once the shared queue has caught up with the number of requested params.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import java.util.concurrent.ConcurrentLinkedQueue

internal class QueueFullCheck6(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: List<AdParam>
) : Function0<Boolean> {
    /**
     * An empty params list makes this true on the first call, before any unit arrives.
     */
    override fun invoke(): Boolean = queue.size >= units.size
}
