/*
 * Stand-in for the slide player engine's view (not in the tree: the engine renders templates
 * natively). It renders nothing: it holds the last frame as a plain bitmap of the slide's size,
 * and hands out a copy of it, as the engine's frame grab does.
 */
package com.cydelor.slideplayersdk.view

import android.content.Context
import android.graphics.Bitmap
import android.view.View

class SPSlideView(context: Context) : View(context) {
    private var frame: Bitmap? = null

    /** A copy of the current frame (blank; null after release). */
    val bitmap: Bitmap?
        get() = frame?.copy(Bitmap.Config.ARGB_8888, false)

    fun setFrameSize(width: Int, height: Int) {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    fun release() {
        frame = null
    }
}
