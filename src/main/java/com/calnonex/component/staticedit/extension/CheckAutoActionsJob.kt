/*
 * Wraps one call that runs the component's auto actions for a cell view's layer id, invoked as a
 * suspending function.
 */
package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponent

private class CheckAutoActionsJob(
    private val component: StaticEditComponent,
    private val view: IStaticCellView
) {

    suspend operator fun invoke() {
        component.processEffectByLayerId(view.layerId) {}
    }
}
