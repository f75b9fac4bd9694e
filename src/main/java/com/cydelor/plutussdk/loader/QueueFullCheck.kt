/*
 * Completion predicate that is true once the queue holds at least as many units as there are
 * requested params.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import java.util.concurrent.ConcurrentLinkedQueue

internal class QueueFullCheck(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: List<AdParam>
) : Function0<Boolean> {
    /**
     * With 3 params it becomes true at the third queued unit. With no params it is true
     * immediately.
     */
    override fun invoke(): Boolean = queue.size >= units.size
}
