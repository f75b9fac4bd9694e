/*
 * Runs SyncBgLayerBitmapJob on Dispatchers.Default in the given scope and suspends until it ends.
 * It then saves the Ref path as the layer's p2_1Path and p2Path, doing the same work as
 * SyncBgLayerP2Finish plus the bitmap step.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.edit.param.IBaseEditParam
import com.calnonex.component.base.component.static_edit.IStaticCellView
import util.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref

class SyncBgLayerP2Task(
    private val param: IBaseEditParam,
    private val path: Ref.ObjectRef<String>,
    private val component: StaticEditComponent,
    private val layerId: String,
    private val index: Int,
    private val cells: List<IStaticCellView>,
    private val bitmap: Bitmap?,
    private val cell: IStaticCellView
) {
    suspend fun run(scope: CoroutineScope) {
        val job = scope.async(Dispatchers.Default) {
            SyncBgLayerBitmapJob(bitmap, component, path, cell).run()
        }
        // Awaiting first means the parameters are written after the background update and the
        // bitmap is not recycled mid-job; a job exception rethrows here.
        job.await()
        param.p2_1Path = path.element
        param.p2Path = path.element
        component.layerEditStateManager.updateLayerParam(layerId, param)
        // The shared bitmap is released after the last cell
        if (index == cells.size - 1) {
            BitmapUtil.recycle(bitmap)
        }
    }
}
