/*
 * Passes a bitmap to a cell view, choosing how by whether the view blends.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView

internal fun applyBeautyResult(
    view: StaticModelCellView,
    bitmap: Bitmap,
    component: StaticEditComponent
) {
    if (view.isBlend()) {
        view.setP2Bitmap(bitmap)
    } else {
        // A view that does not blend gets a component-built P2 bitmap, and its cell bitmap is
        // updated as well.
        view.setP2Bitmap(component.createP2Bitmap(view, bitmap))
        component.updateCellBitmap(view, bitmap, true)
    }
}
