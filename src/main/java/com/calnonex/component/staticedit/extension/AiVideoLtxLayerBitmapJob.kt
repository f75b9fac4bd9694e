/*
 * Suspending job that returns the bitmap component.getLayerP2_1BmpViaId gives for the held view's
 * layer id; the result may be null.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent

private class AiVideoLtxLayerBitmapJob(
    private val component: StaticEditComponent,
    private val view: IStaticCellView
) {

    suspend operator fun invoke(): Bitmap? {
        return component.getLayerP2_1BmpViaId(view.layerId)
    }
}
