/*
 * Suspend function object that fetches getLayerP2_1BmpViaId for the captured view's layer each
 * time it is run.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent
import kotlinx.coroutines.CoroutineScope

internal class LivePortraitBitmapJob(
    private val component: StaticEditComponent,
    private val view: IStaticCellView
) : suspend (CoroutineScope) -> Bitmap? {
    /**
     * The scope parameter goes unused, and a null bitmap is returned to the caller unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        return component.getLayerP2_1BmpViaId(view.layerId)
    }
}
