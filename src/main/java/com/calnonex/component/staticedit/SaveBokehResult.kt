/*
 * Returns a no-argument function that calls the optional callback when run.
 */
package com.calnonex.component.staticedit

internal fun saveBokehResult(callback: (() -> Unit)?): () -> Unit = {
    callback?.invoke()
}
