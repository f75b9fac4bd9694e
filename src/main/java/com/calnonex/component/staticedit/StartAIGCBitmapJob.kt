package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView

class StartAIGCBitmapJob(
    private val component: StaticEditComponent,
    private val cell: IStaticCellView
) {
    /**
     * Looks up the component's bitmap for the captured cell's layer id, possibly null.
     */
    fun loadBitmap(): Bitmap? = component.getLayerP2_1BmpViaId(cell.layerId)
}
