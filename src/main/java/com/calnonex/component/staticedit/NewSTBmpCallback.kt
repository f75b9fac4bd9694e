/*
 * Wraps a required callback as a function object that forwards each invocation.
 */
package com.calnonex.component.staticedit

class NewSTBmpCallback(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
