/*
 * Suspend function object that returns getLayerP2_1BmpViaId for the captured view's layer whenever
 * it is run.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope

internal class TencentFaceDrivenBitmapJob(
    private val component: StaticEditComponent,
    private val view: IStaticCellView
) : suspend (CoroutineScope) -> Bitmap? {
    /**
     * The scope argument is unused, and a null bitmap is returned to the caller as is.
     */
    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        return component.getLayerP2_1BmpViaId(view.layerId)
    }
}
