/*
 * Stand-in for the slide player engine's view (not in the tree: the engine renders templates
 * natively). It renders nothing: it holds the last frame as a plain bitmap of the slide's size.
 */
package com.cydelor.slideplayersdk.view

import android.content.Context
import android.graphics.Bitmap
import android.view.View

class SPSlideView(context: Context) : View(context) {
    /** The current frame (blank until release). */
    var bitmap: Bitmap? = null
        private set

    fun setFrameSize(width: Int, height: Int) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    fun release() {
        bitmap = null
    }
}
