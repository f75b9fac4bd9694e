/*
 * Forwards its Boolean argument to the wrapped callback; a null callback makes this do nothing.
 */
package com.calnonex.component.staticedit

import kotlin.jvm.internal.Lambda

internal class CopyTextLayerDataCallback(
    private val callback: ((Boolean) -> Unit)?
) : Lambda<Unit>(1), (Boolean) -> Unit {

    override fun invoke(copyTextLayer: Boolean) {
        callback?.invoke(copyTextLayer)
    }
}
