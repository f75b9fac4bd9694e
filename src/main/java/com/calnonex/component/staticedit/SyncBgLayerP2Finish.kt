/*
 * Writes the path shared through the Ref into both p2_1Path and p2Path of one layer's edit
 * parameters and saves them in the layer edit state. Only the cell at the last index frees the
 * bitmap that the batch shares, so that cell must run after the others have finished with it.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.edit.param.IBaseEditParam
import com.calnonex.component.base.component.static_edit.IStaticCellView
import util.BitmapUtil
import kotlin.jvm.internal.Ref

class SyncBgLayerP2Finish(
    private val param: IBaseEditParam,
    private val path: Ref.ObjectRef<String>,
    private val component: StaticEditComponent,
    private val layerId: String,
    private val index: Int,
    private val cells: List<IStaticCellView>,
    private val bitmap: Bitmap?
) {
    fun run() {
        param.p2_1Path = path.element
        param.p2Path = path.element
        component.layerEditStateManager.updateLayerParam(layerId, param)
        // The shared bitmap is released after the last cell
        if (index == cells.size - 1) {
            BitmapUtil.recycle(bitmap)
        }
    }
}
