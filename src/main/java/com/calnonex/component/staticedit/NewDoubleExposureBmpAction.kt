/*
 * Holds a required callback and runs it through run(), not as a function type.
 */
package com.calnonex.component.staticedit

class NewDoubleExposureBmpAction(
    private val callback: () -> Unit
) {
    fun run() {
        callback.invoke()
    }
}
