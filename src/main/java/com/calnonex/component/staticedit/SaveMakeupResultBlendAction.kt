/*
 * Sets a cell view's P2 bitmap from a makeup result: blend views take the bitmap as is, while
 * other views get one built by the component.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView

class SaveMakeupResultBlendAction(
    private val view: StaticModelCellView,
    private val bitmap: Bitmap,
    private val component: StaticEditComponent,
) {
    fun run() {
        if (view.isBlend()) {
            view.setP2Bitmap(bitmap)
        } else {
            // Non-blend views also have their cell bitmap updated from the raw makeup bitmap.
            view.setP2Bitmap(component.createP2Bitmap(view, bitmap))

            component.updateCellBitmap(
                view,
                bitmap,
                true,
            )
        }
    }
}
