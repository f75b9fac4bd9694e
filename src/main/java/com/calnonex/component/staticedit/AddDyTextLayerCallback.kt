/*
 * Zero-argument function that forwards the stored text to the optional callback, if present.
 */
package com.calnonex.component.staticedit

import kotlin.jvm.internal.Lambda

internal class AddDyTextLayerCallback(
    private val callback: ((String) -> Unit)?,
    private val text: String
) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        callback?.invoke(text)
    }
}
