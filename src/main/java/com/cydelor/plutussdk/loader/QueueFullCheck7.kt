/*
 * Predicate for waiting loops that reports completion when queued units are at least as many as
 * params.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import java.util.concurrent.ConcurrentLinkedQueue

internal class QueueFullCheck7(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: List<AdParam>
) : Function0<Boolean> {
    /**
     * For example, with 2 params, a queue of 1 returns false and a queue of 2 returns true.
     */
    override fun invoke(): Boolean = queue.size >= units.size
}
