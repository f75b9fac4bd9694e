package com.calnonex.component.staticedit

/**
 * Runs the optional onDone when run is called, otherwise nothing.
 */
class UpdateBackgroundTask(private val onDone: (() -> Unit)?) {
    fun run() {
        onDone?.invoke()
    }
}
