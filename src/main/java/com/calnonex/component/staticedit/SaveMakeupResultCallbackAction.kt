/*
 * Runs the optional callback, then recycles the bitmap, so the callback can still read it but
 * nothing should afterwards.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import util.BitmapUtil

class SaveMakeupResultCallbackAction(
    private val callback: (() -> Unit)? = null,
    private val bitmap: Bitmap,
) {
    fun run() {
        callback?.invoke()
        BitmapUtil.recycle(bitmap)
    }

}
