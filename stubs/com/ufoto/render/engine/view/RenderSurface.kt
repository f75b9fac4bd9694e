/*
 * Stand-in for the render engine's surface (com.ufoto.render.engine: a native GL renderer of
 * filters, not served). It applies no filter: a render hands back an unchanged copy of the source
 * picture and shows it.
 */
package com.ufoto.render.engine.view

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

open class RenderSurface(context: Context) : ImageView(context) {

    /** Renders [source] with the filter at [filterPath] and [strength]; the result is shown and returned. */
    fun render(source: Bitmap, filterPath: String?, strength: Float): Bitmap {
        val result = source.copy(source.config ?: Bitmap.Config.ARGB_8888, false)
        setImageBitmap(result)
        return result
    }
}
