/*
 * Wraps the optional callback so that running the returned function invokes it.
 */
package com.calnonex.component.staticedit

internal fun saveFilterResult(callback: (() -> Unit)?): () -> Unit = {
    callback?.invoke()
}
