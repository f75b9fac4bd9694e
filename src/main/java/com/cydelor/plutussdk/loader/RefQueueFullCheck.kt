/*
 * Queue-size completion check whose params list is read through a shared reference on every call,
 * so a list replaced after construction is honored.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.internal.Ref

internal class RefQueueFullCheck(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: Ref.ObjectRef<List<AdParam>>
) : Function0<Boolean> {
    /**
     * If the ref changes from 3 params to 5, two more units must arrive before this returns true.
     */
    override fun invoke(): Boolean = queue.size >= units.element.size
}
