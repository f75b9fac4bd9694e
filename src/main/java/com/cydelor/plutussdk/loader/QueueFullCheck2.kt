/*
 * Reports done when the count of queued units reaches or exceeds the number of params supplied.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import java.util.concurrent.ConcurrentLinkedQueue

internal class QueueFullCheck2(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: List<AdParam>
) : Function0<Boolean> {
    /**
     * With 2 params and 2 queued units this returns true. With 1 queued unit it returns false.
     */
    override fun invoke(): Boolean = queue.size >= units.size
}
