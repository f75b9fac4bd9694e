/*
 * Done check that compares the live queue size against the fixed params list captured at
 * construction.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import java.util.concurrent.ConcurrentLinkedQueue

internal class QueueFullCheck4(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: List<AdParam>
) : Function0<Boolean> {
    /**
     * Because the queue is concurrent, each call reads its current size. For example, 5 params
     * need 5 units.
     */
    override fun invoke(): Boolean = queue.size >= units.size
}
