package com.cydelor.edit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.effect.ImageRatio
import com.cydelor.base.bean.ExpandMode
import com.cydelor.common.utils.BitmapUtils

/**
 * Preview of the AI expand tool: the photo inside the larger canvas that the expand will fill.
 * Proportion mode grows the canvas by a percentage around the photo; free mode gives the canvas a
 * picked ratio that holds the whole photo. [location] is the space added on each side, in pixels of
 * the photo as decoded here (at most 1024 px a side).
 */
class AiExpandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var expandMode: ExpandMode = ExpandMode.EXPAND_PROPORTION_MODE
        private set

    /** Margins added left, top, right and bottom of the photo. */
    val location = RectF()

    private var bitmap: Bitmap? = null
    private var bitmapPath: String? = null
    private var previewWidth = 0
    private var previewHeight = 0

    private val canvasPaint = Paint().apply { color = Color.argb(255, 60, 60, 60) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = Color.WHITE
    }
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val canvasRect = RectF()
    private val photoRect = RectF()

    /**
     * Grows the canvas to [percent] % of the photo, the photo centred. keepState keeps the photo
     * already loaded from [path]; clear loads it again. False when the photo cannot be read.
     */
    fun setProportionMode(
        keepState: Boolean, previewHeight: Int, previewWidth: Int, percent: Int, path: String, clear: Boolean
    ): Boolean {
        val bmp = photo(path, keepState && !clear) ?: return false
        expandMode = ExpandMode.EXPAND_PROPORTION_MODE
        val extraW = bmp.width * (percent - 100) / 200f
        val extraH = bmp.height * (percent - 100) / 200f
        location.set(extraW, extraH, extraW, extraH)
        layoutPreview(previewWidth, previewHeight)
        return true
    }

    /**
     * Gives the canvas [ratio] (its size is width to height) around the whole photo. False when the
     * photo cannot be read.
     */
    fun setFreeMode(previewHeight: Int, previewWidth: Int, ratio: ImageRatio, path: String, clear: Boolean): Boolean {
        val bmp = photo(path, !clear) ?: return false
        expandMode = ExpandMode.EXPAND_FREE_MODE
        val target = ratio.size.first.toFloat() / ratio.size.second
        val w = bmp.width.toFloat()
        val h = bmp.height.toFloat()
        if (w / h > target) {
            val extraH = (w / target - h) / 2f
            location.set(0f, extraH, 0f, extraH)
        } else {
            val extraW = (h * target - w) / 2f
            location.set(extraW, 0f, extraW, 0f)
        }
        layoutPreview(previewWidth, previewHeight)
        return true
    }

    /** The photo at [path]; the one held is reused when [reuse] and it came from the same path. */
    private fun photo(path: String, reuse: Boolean): Bitmap? {
        val held = bitmap
        if (reuse && held != null && !held.isRecycled && bitmapPath == path) return held
        val loaded = BitmapUtils.decodeFile(path, 1024, 1024) ?: return null
        bitmap = loaded
        bitmapPath = path
        return loaded
    }

    private fun layoutPreview(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
        val bmp = bitmap ?: return
        val totalW = bmp.width + location.left + location.right
        val totalH = bmp.height + location.top + location.bottom
        val areaW = (if (width > 0) width else this.width).toFloat()
        val areaH = (if (height > 0) height else this.height).toFloat()
        if (areaW <= 0f || areaH <= 0f) {
            canvasRect.setEmpty()
            photoRect.setEmpty()
        } else {
            val scale = minOf(areaW / totalW, areaH / totalH)
            val left = (areaW - totalW * scale) / 2f
            val top = (areaH - totalH * scale) / 2f
            canvasRect.set(left, top, left + totalW * scale, top + totalH * scale)
            photoRect.set(
                left + location.left * scale, top + location.top * scale,
                left + (location.left + bmp.width) * scale, top + (location.top + bmp.height) * scale
            )
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutPreview(previewWidth, previewHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        if (bmp.isRecycled || canvasRect.isEmpty) return
        canvas.drawRect(canvasRect, canvasPaint)
        canvas.drawBitmap(bmp, null, photoRect, bitmapPaint)
        canvas.drawRect(canvasRect, framePaint)
    }
}
