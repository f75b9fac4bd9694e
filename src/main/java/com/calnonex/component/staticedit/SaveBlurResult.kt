/*
 * Wraps an optional callback in a no-argument function that invokes it.
 */
package com.calnonex.component.staticedit

internal fun saveBlurResult(callback: (() -> Unit)?): () -> Unit = {
    callback?.invoke()
}
