package com.cydelor.faceanimtool.encoder

/**
 * Where the save watermark goes: the icon's name and its rectangle inside a frame of
 * frameWidth x frameHeight (the frame the position was worked out in, not the source pixels).
 */
class WatermarkParam {
    var identifier: String? = null
        private set
    var left = 0
        private set
    var top = 0
        private set
    var width = 0
        private set
    var height = 0
        private set
    var frameWidth = 0
        private set
    var frameHeight = 0
        private set

    fun setIdentifier(name: String) {
        identifier = name
    }

    fun setRectInfo(left: Int, top: Int, width: Int, height: Int, frameWidth: Int, frameHeight: Int) {
        this.left = left
        this.top = top
        this.width = width
        this.height = height
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
    }

    /** The rectangle as fractions of the frame: (0.7, 0.9, 0.95, 0.97) on any frame size; empty for no frame. */
    val normalizeArea: android.graphics.RectF
        get() = if (frameWidth <= 0 || frameHeight <= 0) android.graphics.RectF() else android.graphics.RectF(
            left.toFloat() / frameWidth, top.toFloat() / frameHeight,
            (left + width).toFloat() / frameWidth, (top + height).toFloat() / frameHeight
        )

    /** The icon that [identifier] names, as createWatermarkParam picked it. */
    fun getWatermarkBitmap(context: android.content.Context): android.graphics.Bitmap? {
        val res = when (identifier) {
            "ic_save_ai_watermark" -> com.mivii.mvlite.editor.R.drawable.ic_save_ai_watermark
            "ic_ai_watermark" -> com.mivii.mvlite.editor.R.drawable.ic_ai_watermark
            else -> com.mivii.mvlite.editor.R.drawable.save_watermark_icon
        }
        return android.graphics.BitmapFactory.decodeResource(context.resources, res)
    }
}
