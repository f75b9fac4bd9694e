/*
 * Builds a handler that ignores its string argument and only invokes the callback.
 */
package com.calnonex.component.staticedit

internal fun saveBackgroundResult(callback: (() -> Unit)?): (String) -> Unit = {
    callback?.invoke()
}
