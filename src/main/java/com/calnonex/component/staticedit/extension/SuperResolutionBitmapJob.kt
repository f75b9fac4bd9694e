/*
 * Suspend function object returning getLayerP2_1BmpViaId for the captured view's layer on every
 * run.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope

internal class SuperResolutionBitmapJob(
    private val component: StaticEditComponent,
    private val view: IStaticCellView
) : suspend (CoroutineScope) -> Bitmap? {
    /**
     * The scope is not used, and a null bitmap passes straight through to the caller.
     */
    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        return component.getLayerP2_1BmpViaId(view.layerId)
    }
}
