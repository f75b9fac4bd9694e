/*
 * Wraps an optional callback as a function object; invoking with null does nothing.
 */
package com.calnonex.component.staticedit

class MultiExpResultCallback(
    private val callback: (() -> Unit)? = null,
) : () -> Unit {
    override fun invoke() {
        callback?.invoke()
    }

}
