/*
 * Stand-in for the render engine's surface (com.ufoto.render.engine: a native GL renderer of
 * filters, not served). It applies no filter: a render hands back an unchanged copy of the source
 * picture and shows it. Subclasses hand it their source picture (mOriBmp and its size) and run
 * events on its render thread (queueEvent, one thread per surface, as the GL surface has); a
 * requested render shows the source picture as it is.
 */
package com.ufoto.render.engine.view

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import java.util.concurrent.Executors

open class RenderSurface(context: Context) : ImageView(context) {
    @JvmField protected var mOriBmp: Bitmap? = null
    @JvmField protected var mImgWidth = 0
    @JvmField protected var mImgHeight = 0
    @JvmField protected var mIsModified = false
    @JvmField protected val mLock = Any()
    private val renderThread = Executors.newSingleThreadExecutor { Thread(it, "RenderSurface").apply { isDaemon = true } }

    fun getImageWidth(): Int = mImgWidth

    fun getImageHeight(): Int = mImgHeight

    /** Runs [event] on the surface's render thread. */
    fun queueEvent(event: Runnable) {
        renderThread.execute(event)
    }

    /** Draws the next frame: the source picture, as no effect is applied. */
    fun requestRender() {
        val source = mOriBmp ?: return
        post { setImageBitmap(source) }
    }

    /** Renders [source] with the filter at [filterPath] and [strength]; the result is shown and returned. */
    fun render(source: Bitmap, filterPath: String?, strength: Float): Bitmap {
        val result = source.copy(source.config ?: Bitmap.Config.ARGB_8888, false)
        setImageBitmap(result)
        return result
    }
}
