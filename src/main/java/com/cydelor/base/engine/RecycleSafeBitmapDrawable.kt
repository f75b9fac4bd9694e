/*
 * BitmapDrawable that skips drawing once its bitmap is recycled, letting placeholder copies be
 * freed while still attached.
 */
package com.cydelor.base.engine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

class RecycleSafeBitmapDrawable(bitmap: Bitmap) : BitmapDrawable(bitmap) {
    override fun draw(canvas: Canvas) {
        if (bitmap.isRecycled) {
            return
        }
        super.draw(canvas)
    }
}
