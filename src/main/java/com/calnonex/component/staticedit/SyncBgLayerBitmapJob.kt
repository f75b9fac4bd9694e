/*
 * Sends a new background bitmap and path to the component, then applies mutable ARGB_8888 copies
 * of it and the cell's stroke bitmap.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlin.jvm.internal.Ref

class SyncBgLayerBitmapJob(
    private val bitmap: Bitmap?,
    private val component: StaticEditComponent,
    private val path: Ref.ObjectRef<String>,
    private val cell: IStaticCellView
) {
    fun run() {
        val newBg = bitmap
        if (newBg == null || newBg.isRecycled) {
            return
        }
        component.updateBackgroundBitmap(newBg, path.element)
        // Checked again in case the first update recycled it, since copying a recycled bitmap
        // throws.
        if (newBg.isRecycled) {
            return
        }
        val strokeCopy = cell.strokeBitmap?.copy(Bitmap.Config.ARGB_8888, true)
        val bgCopy = newBg.copy(Bitmap.Config.ARGB_8888, true)
        component.updateBackgroundWithStroke(bgCopy, cell, strokeCopy)
        strokeCopy?.recycle()
    }
}
