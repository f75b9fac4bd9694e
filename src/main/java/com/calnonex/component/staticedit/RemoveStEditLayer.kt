/*
 * Resets a cell view's P2 bitmap from its stored input image, loaded on the IO dispatcher, then
 * saves parameter edits for the layer and for its cell's other image layers.
 */
package com.calnonex.component.staticedit

import util.BitmapUtil
import com.calnonex.component.staticedit.view.StaticModelCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.removeStEditLayer(
    view: StaticModelCellView,
    component: StaticEditComponent,
    layerId: String
) {
    val oldBmp = async(Dispatchers.IO) {
        loadInputBitmap(component, view)
    }.await()
    view.setP2Bitmap(oldBmp)
    BitmapUtil.recycle(oldBmp)
    component.saveParamEdit(layerId, true)
    // Looks up the cell view that owns layerId; if there is none, nothing more is saved.
    layerId.let { nowLayerId ->
        val nowLayerCellView = component.getCellViewViaLayerId(nowLayerId)
        // Keep the edits of the other image layers that belong to this cell
        nowLayerCellView?.getImgTypeLayerViews()?.forEach {
            // Skips the cell's own layer id, so each of the other image layers is saved once.
            if (it.getLayerId() != nowLayerCellView.getLayerId()) {
                val oldId = it.getLayerId()
                component.saveParamEdit(oldId, true)
            }
        }
    }
}
