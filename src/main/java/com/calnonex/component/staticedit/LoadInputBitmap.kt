/*
 * Loads the bitmap stored at a cell's local image target path, using the component's context.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView

internal fun loadInputBitmap(component: StaticEditComponent, view: StaticModelCellView): Bitmap {
    return StaticModelUtil.loadBitmap(component.getContext(), view.getStaticElement().getLocalImageTargetPath())
}
