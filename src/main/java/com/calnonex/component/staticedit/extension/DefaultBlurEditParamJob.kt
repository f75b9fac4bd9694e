/*
 * Suspending job that loads the blur bitmap for the held view's layer through loadBlurBitmap,
 * passing the component's context and the view's layer id.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent

private class DefaultBlurEditParamJob(
    private val component: StaticEditComponent,
    private val view: IStaticCellView
) {

    suspend operator fun invoke(): Bitmap? {
        return component.loadBlurBitmap(component.getContext(), view.layerId)
    }
}
