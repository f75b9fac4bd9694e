/*
 * Sets a cell view's P2 bitmap, then runs the layer edit on the IO dispatcher and waits for it
 * before calling back.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.applyCombinationBitmap(
    view: IStaticCellView,
    bitmap: Bitmap,
    callback: (() -> Unit)?,
    component: StaticEditComponent
) {
    view.setP2Bitmap(bitmap)
    // Awaiting here keeps the callback from firing before the layer edit ends.
    async(Dispatchers.IO) { runLayerJob(component, view) }.await()
    callback?.invoke()
}
