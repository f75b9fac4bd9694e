/*
 * Predicate that returns the current value of a shared boolean flag at each call.
 */
package com.cydelor.plutussdk.loader

import kotlin.jvm.internal.Ref

internal class CostCheck(private val flag: Ref.BooleanRef) : Function0<Boolean> {
    override fun invoke(): Boolean = flag.element
}
