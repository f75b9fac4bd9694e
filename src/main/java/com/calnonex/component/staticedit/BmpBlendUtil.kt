package com.calnonex.component.staticedit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/** Blends a layer's picture over the picture of the layer below it. */
object BmpBlendUtil {
    /**
     * Draws the front over the background (a mutable copy) at the background's size and returns
     * it; the front copy is recycled.
     */
    @JvmStatic
    fun blend(background: Bitmap, front: Bitmap): Bitmap {
        Canvas(background).drawBitmap(
            front, null, Rect(0, 0, background.width, background.height), Paint(Paint.FILTER_BITMAP_FLAG)
        )
        front.recycle()
        return background
    }
}
