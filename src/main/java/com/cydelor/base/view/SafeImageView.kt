package com.cydelor.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that survives a bitmap recycled while it still shows it: the frame is left empty
 * instead of the draw throwing "trying to use a recycled bitmap".
 */
class SafeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        if ((drawable as? BitmapDrawable)?.bitmap?.isRecycled == true) return
        super.onDraw(canvas)
    }
}
