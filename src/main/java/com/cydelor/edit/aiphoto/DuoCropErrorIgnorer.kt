/*
 * An error handler for the indexed crop flow that discards every Throwable.
 */
package com.cydelor.edit.aiphoto

private object DuoCropErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {}
}
