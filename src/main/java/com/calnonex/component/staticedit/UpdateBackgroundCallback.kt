package com.calnonex.component.staticedit

/**
 * Ignores the cut image URL and runs onDone when it is non-null.
 */
class UpdateBackgroundCallback(private val onDone: (() -> Unit)?) : (String) -> Unit {
    override fun invoke(cutImgUrl: String) {
        onDone?.invoke()
    }
}
