package app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import com.bumptech.glide.load.resource.drawable.DrawableResource

/**
 * A short video shown as a looping run of frames that CustomGlideModule took from it when Glide
 * decoded it. Like Glide's GifDrawable it is Animatable, so ImageViewTarget starts it once it is
 * set. When Glide releases its resource the frames are recycled and shouldReload() asks for a new
 * load.
 */
class ShortVideoDrawable(private val frames: List<Bitmap>, private val frameDelayMs: Long) :
    Drawable(), Animatable, Runnable {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var frameIndex = 0
    private var running = false
    private var released = false

    val byteCount: Int
        get() = frames.sumOf { it.allocationByteCount }

    fun shouldReload(): Boolean = released

    fun release() {
        stop()
        released = true
        frames.forEach { it.recycle() }
    }

    override fun start() {
        // A single frame has nothing to play.
        if (running || released || frames.size < 2) return
        running = true
        scheduleSelf(this, SystemClock.uptimeMillis() + frameDelayMs)
    }

    override fun stop() {
        running = false
        unscheduleSelf(this)
    }

    override fun isRunning(): Boolean = running

    override fun run() {
        if (!running) return
        frameIndex = (frameIndex + 1) % frames.size
        invalidateSelf()
        scheduleSelf(this, SystemClock.uptimeMillis() + frameDelayMs)
    }

    override fun draw(canvas: Canvas) {
        if (released) return
        canvas.drawBitmap(frames[frameIndex], null, bounds, paint)
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        // Hidden drawables stop; ImageViewTarget or the caller starts them again.
        if (!visible) stop()
        return super.setVisible(visible, restart)
    }

    override fun getIntrinsicWidth(): Int = frames[0].width

    override fun getIntrinsicHeight(): Int = frames[0].height

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

/** Glide's hold on a ShortVideoDrawable: recycling it frees the frames. */
class ShortVideoDrawableResource(drawable: ShortVideoDrawable) :
    DrawableResource<ShortVideoDrawable>(drawable) {

    override fun getResourceClass(): Class<ShortVideoDrawable> = ShortVideoDrawable::class.java

    override fun getSize(): Int = drawable.byteCount

    override fun recycle() = drawable.release()
}
