/*
 * Copies one cell's local image target path into the layer edit state, and into each nested
 * image-type layer when the cell is a StaticModelCellView. Callbacks in one batch share a
 * Ref.IntRef counter, and onDone runs on the call that brings the count to pairs.size.
 */
package com.calnonex.component.staticedit

import com.cydelor.common.utils.Logger
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlin.jvm.internal.Ref

class SetResToLayerCallback(
    private val index: Int,
    private val cells: List<IStaticCellView>,
    private val counter: Ref.IntRef,
    private val component: StaticEditComponent,
    private val pairs: List<Pair<String, String>>,
    private val onDone: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (index >= cells.size) {
            Logger.debug("edit_param", "CellView is null")
        } else {
            // Counting comes before the state updates: with three pairs, the third in-range call
            // makes the count 3 and fires onDone.
            counter.element++
            component.layerEditStateManager.setUserBmpPath(cells[index].layerId, cells[index].staticElement.localImageTargetPath ?: "")
            val imgTypeLayerViews = (cells[index] as? StaticModelCellView)?.getImgTypeLayerViews()
            imgTypeLayerViews?.forEach {
                val param = component.layerEditStateManager.getEditingParam(it.layerId)
                // A missing target path is stored as an empty string.
                param.inputBmpPath = it.staticElement.localImageTargetPath ?: ""
                Logger.debug("setBitmapToLayerinputBmpPath", param.inputBmpPath)
                component.layerEditStateManager.updateLayerParam(it.layerId, param)
            }
            // Fire the completion callback once every pair has been handled
            if (counter.element == pairs.size) {
                onDone()
            }
        }
    }
}
