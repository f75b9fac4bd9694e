/*
 * Calls the component's applyStResult extension with the view's layerId, as a suspend step run
 * from STResultJoinAction's IO coroutine.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.extension.applyStResult

class STResultLayerJob(
    private val component: StaticEditComponent,
    private val view: IStaticCellView,
) {
    suspend fun run() {
        component.applyStResult(view.layerId)
    }
}
