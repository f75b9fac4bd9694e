/*
 * Runs the component's layer edit for the layer id of the given cell view.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.extension.applyLayerEdit

internal suspend fun runLayerJob(component: StaticEditComponent, view: IStaticCellView) {
    component.applyLayerEdit(view.getLayerId())
}
