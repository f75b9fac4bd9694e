/*
 * Recycles a bitmap, then invokes the optional callback if one is given.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import util.BitmapUtil

internal fun recycleAndNotify(bitmap: Bitmap, callback: (() -> Unit)?) {
    BitmapUtil.recycle(bitmap)
    callback?.invoke()
}
