/*
 * Completion check that ends waiting early: it is true when every param has a queued unit, or as
 * soon as any queued unit carries a real ad.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.internal.Ref

internal class PendingUnitCheck(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val units: Ref.ObjectRef<List<AdParam>>
) : Function0<Boolean> {
    /**
     * The queue is copied to a list before scanning. For example, with 5 params and a single
     * non-NONE unit queued, the result is already true.
     */
    override fun invoke(): Boolean = queue.size >= units.element.size || queue.toList()
        .any { it.adType != AdType.NONE }
}
