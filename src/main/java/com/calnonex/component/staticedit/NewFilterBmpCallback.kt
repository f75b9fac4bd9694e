/*
 * Wraps a required callback as a function object that forwards each invocation.
 */
package com.calnonex.component.staticedit

class NewFilterBmpCallback(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
