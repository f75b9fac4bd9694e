/*
 * Pairs an edit component with a cell view so that invoking the object suspends while the
 * component looks up a bitmap by that view's layer id.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope

private class LayerP2BitmapJob(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
) {

    /**
     * The component's nullable result passes through unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope): Bitmap? =
        component.getLayerP2_1BmpViaId(view.layerId)
}
